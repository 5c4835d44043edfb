/*
 * Robolectric tests that seed a fake phone through DeviceData, open MigrationActivity, drive its
 * buttons, lists and dialogs, and then check the on-screen text and the files written to the
 * "station" folder under the app's external files dir. Each test starts with DeviceData.freshHost
 * and ends by stopping any peer servers the test started. Exports run on the activity's
 * ioExecutor, so clickAndLog waits for that executor and then drains the main looper before it
 * reads tvLog. The tests also cover AppDetailActivity and DeviceExporter.copyApps, and upload the
 * station folder to a local FileShareServer acting as the paired peer.
 */
package com.velvovan.lantransfer;

import static com.velvovan.lantransfer.DeviceData.read;
import static com.velvovan.lantransfer.DeviceData.text;
import static com.velvovan.lantransfer.DeviceData.waitFor;
import static com.velvovan.lantransfer.DeviceData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.transfer.AppItem;
import app.transfer.DeviceExporter;
import app.transfer.FileShareServer;
import app.transfer.NoopCallback;
import app.transfer.Peer;
import app.transfer.PeerStore;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

   /**
    * All eight runtime permissions the screen asks for; the banner test expects its missing count
    * to equal this length, 8.
    */
   static final String[] ALL = {"android.permission.READ_CONTACTS", "android.permission.READ_CALENDAR",
         "android.permission.READ_CALL_LOG", "android.permission.READ_SMS", "android.permission.READ_MEDIA_IMAGES",
         "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS"};

   /**
    * Per-test fake device: content rows, media bytes, installed APKs, granted permissions and any
    * peer servers, which stopServers shuts down.
    */
   final DeviceData device = new DeviceData();

   @Before
   public void freshHost() {
      DeviceData.freshHost();
   }

   @After
   public void stopServers() {
      device.stopServers();
   }

   /** Two contacts, an event, a call, a message, two photos and a video, a song and an app; all permissions. */
   MigrationActivity openWithData() throws Exception {
      // Grants everything first, so the activity's first load can read every provider and the
      // banner reports nothing missing.
      device.grant(ALL);
      device.add(ContactsContract.Contacts.CONTENT_URI, "_id", "1", "display_name", "Alice");
      device.add(ContactsContract.Contacts.CONTENT_URI, "_id", "2", "display_name", "Bob");
      device.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", "1", "data1", "13800000001");
      // Event 42 runs from epoch 0 for 3600000 ms, which is one hour, so the export must show
      // DTEND at 01:00:00 UTC; the title holds a comma and a semicolon to exercise escaping, and
      // the null location must be left out.
      device.add(CalendarContract.Events.CONTENT_URI, "_id", 42L, "title", "Lunch, with; Bob", "dtstart", 0L,
            "dtend", 3600000L, "allDay", 0, "eventLocation", null, "description", null, "rrule", null);
      device.add(CallLog.Calls.CONTENT_URI, "number", "10086", "name", "Ops", "date", 0L, "duration", 30L, "type", 1L);
      // The body has a comma and double quotes, so the CSV export has to quote the field and
      // double the inner quotes.
      device.add(Telephony.Sms.CONTENT_URI, "address", "10010", "date", 0L, "type", 1L, "body", "Hi, \"you\"");
      // Two images and one video make the three grid items; the audio file is counted in its own
      // list, and ids such as 7 become the last segment of the media content URI.
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "a.jpg", 300, "AAA".getBytes());
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, "b.jpg", 200, "BBBB".getBytes());
      device.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, "c.mp4", 100, "CCCCC".getBytes());
      device.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7, "song.mp3", 100, "SONG".getBytes());
      device.installApp("Notes", "com.example.notes", "APKDATA");
      MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
      // Counts load in the background; the media count reaching "共 3" shows that loading has
      // finished before any test reads the other views.
      waitFor(() -> text(activity, R.id.tvMediaCount).startsWith("共 3"));
      return activity;
   }

   /**
    * Export target folder; every export in these tests is expected to land here.
    */
   static File station(Activity activity) {
      return new File(activity.getExternalFilesDir(null), "station");
   }

   /**
    * Exported names carry a varying suffix after the prefix, so this returns the first match by
    * prefix, or null when the folder is missing or empty.
    */
   static File stationFile(Activity activity, String prefix) {
      File[] files = station(activity).listFiles((dir, name) -> name.startsWith(prefix));
      return files == null || files.length == 0 ? null : files[0];
   }

   /** Clicks a button whose work runs on ioExecutor, waits for that work and returns tvLog. */
   static String clickAndLog(MigrationActivity activity, int id) throws Exception {
      activity.findViewById(id).performClick();
      // Submitting a no-op task and waiting up to 10 seconds for it covers the click's export work
      // if the executor runs tasks in submission order; idling the main looper then applies the UI
      // updates that work posted.
      activity.ioExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
      shadowOf(activity.getMainLooper()).idle();
      return text(activity, R.id.tvLog);
   }

   static View row(RecyclerView rv, int position) {
      // Only works for positions already laid out; an off-screen position yields no holder and
      // this throws.
      return rv.findViewHolderForAdapterPosition(position).itemView;
   }

   @Test
   public void openingCountsAndListsWhatTheDeviceHolds() throws Exception {
      MigrationActivity activity = openWithData();
      assertEquals("2 位联系人", text(activity, R.id.tvContactCount));
      assertEquals("1 条日程", text(activity, R.id.tvEventCount));
      assertEquals("1 条记录", text(activity, R.id.tvCallCount));
      assertEquals("1 条短信", text(activity, R.id.tvSmsCount));
      // Three media items and none selected, because selection only begins with a long press or
      // select-all.
      assertEquals("共 3 项（已选 0）", text(activity, R.id.tvMediaCount));
      assertEquals("共 1 个可导出应用", text(activity, R.id.tvAppCount));
      assertEquals("共 1 项（已选 0）", text(activity, R.id.tvAudioCount));
      assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvMedia)).getAdapter().getItemCount());
      assertEquals("Notes", ((TextView) row(activity.findViewById(R.id.rvApps), 0).findViewById(R.id.tvAppName)).getText().toString());
      assertEquals("song.mp3", ((TextView) row(activity.findViewById(R.id.rvAudio), 0).findViewById(R.id.tvAudioName)).getText().toString());
      assertEquals("权限已全部授权", text(activity, R.id.tvPermissionTitle));
   }

   @Test
   public void withoutPermissionsBannerShowsAndOneTapAsksForAll() {
      MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
      // With nothing granted, the banner reports all 8 entries of ALL as missing.
      assertEquals("一键授权（还差 8 项）", text(activity, R.id.tvPermissionTitle));
      // A dialog is shown on open when permissions are missing; its positive button starts the
      // request.
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(activity.getMainLooper()).idle();
      // containsAll lets the request carry extra permissions beyond ALL, as long as none of the
      // eight is left out.
      assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(ALL)));
   }

   @Test
   public void exportsContactsCalendarCallLogAndSmsIntoStation() throws Exception {
      MigrationActivity activity = openWithData();
      assertTrue(clickAndLog(activity, R.id.btnContacts).startsWith("通讯录已导出：通讯录_"));
      String vcf = read(stationFile(activity, "通讯录_"));
      // vCard lines end in CRLF; Alice's phone row is joined through contact_id 1 and placed
      // before END, while Bob has a name but no phone.
      assertTrue(vcf, vcf.contains("FN:Alice\r\nTEL:13800000001\r\nEND:VCARD") && vcf.contains("FN:Bob\r\n"));
      assertTrue(clickAndLog(activity, R.id.btnCalendar).startsWith("日历已导出：日历_"));
      String ics = read(stationFile(activity, "日历_"));
      // The UID embeds event id 42, the comma and semicolon in the title are backslash-escaped,
      // epoch 0 formats as 19700101T000000Z, and the null location yields no LOCATION line at all.
      assertTrue(ics, ics.contains("UID:example-42@lantransfer\r\n") && ics.contains("SUMMARY:Lunch\\, with\\; Bob\r\n")
            && ics.contains("DTSTART:19700101T000000Z\r\nDTEND:19700101T010000Z\r\n") && !ics.contains("LOCATION"));
      assertTrue(clickAndLog(activity, R.id.btnCallLog).startsWith("通话记录已导出：通话记录_"));
      // The call's date is formatted, so the regex accepts any comma-free text there; duration
      // stays 30, and type 1 is written as the incoming label.
      assertTrue(read(stationFile(activity, "通话记录_")).matches("(?s)号码,姓名,时间,时长\\(秒\\),类型\r\n10086,Ops,[^,]+,30,呼入\r\n"));
      assertTrue(clickAndLog(activity, R.id.btnSms).startsWith("短信已导出：短信_"));
      // The type 1 message is written as received, and its body is quoted with the inner quotes
      // doubled.
      assertTrue(read(stationFile(activity, "短信_")).matches("(?s)号码,时间,类型,内容\r\n10010,[^,]+,收到,\"Hi, \"\"you\"\"\"\r\n"));
   }

   @Test
   public void exportsWithNothingToExportSaySo() throws Exception {
      // Permissions are granted but no rows are added, so each export must report that there is
      // nothing to export.
      device.grant(ALL);
      MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
      assertEquals("没有可导出的联系人", clickAndLog(activity, R.id.btnContacts));
      assertEquals("没有可导出的日程", clickAndLog(activity, R.id.btnCalendar));
      assertEquals("没有可导出的通话记录", clickAndLog(activity, R.id.btnCallLog));
      assertEquals("没有可导出的短信", clickAndLog(activity, R.id.btnSms));
      // No export may create a file when it has no rows.
      assertEquals(0, station(activity).list().length);
   }

   @Test
   public void longPressAndDragSelectMediaThenCopyIt() throws Exception {
      MigrationActivity activity = openWithData();
      RecyclerView grid = activity.findViewById(R.id.rvMedia);
      // A long press on item 0 enters selection mode and selects it.
      row(grid, 0).performLongClick();
      View second = row(grid, 1);
      float x = second.getLeft() + second.getWidth() / 2f;
      float y = second.getTop() + second.getHeight() / 2f;
      // Moving to the centre of item 1 and then lifting the finger extends the drag selection over
      // it, which gives the count of 2 below.
      grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
      grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
      assertEquals("共 3 项（已选 2）", text(activity, R.id.tvMediaCount));
      // Only the two selected photos, a.jpg and b.jpg, are copied; the video stays behind.
      assertEquals("照片视频导出完成：2 个文件", clickAndLog(activity, R.id.btnMedia));
      assertEquals("AAA", read(new File(station(activity), "a.jpg")));
      assertEquals("BBBB", read(new File(station(activity), "b.jpg")));
      // Select-all takes the count to 3 of 3 and switches the button to its cancel label.
      activity.findViewById(R.id.btnAllMedia).performClick();
      assertEquals("共 3 项（已选 3）", text(activity, R.id.tvMediaCount));
      assertEquals("取消全选", text(activity, R.id.btnAllMedia));
   }

   @Test
   public void selectAppsAndExportTheirApks() throws Exception {
      MigrationActivity activity = openWithData();
      activity.findViewById(R.id.btnApps).performClick();
      // Exporting with no apps selected only shows a toast asking the user to pick some.
      assertEquals("先勾选要导出的应用，或用「全选」", ShadowToast.getTextOfLatestToast());
      row(activity.findViewById(R.id.rvApps), 0).performLongClick();
      // The export button label includes the selected count, 1.
      assertEquals("导出所选（1）", text(activity, R.id.btnApps));
      assertEquals("取消全选", text(activity, R.id.btnAllApps));
      // The APK is named label_package.apk and keeps the installed file's bytes.
      assertEquals("应用导出完成：1 个 APK", clickAndLog(activity, R.id.btnApps));
      assertEquals("APKDATA", read(new File(station(activity), "Notes_com.example.notes.apk")));
      activity.findViewById(R.id.btnAllApps).performClick();
      // Tapping select-all while all apps are selected clears the choice, and the button label
      // drops its count.
      assertEquals("导出所选应用", text(activity, R.id.btnApps));
   }

   @Test
   public void copyAppsSkipsAnApkAlreadyThereWithTheSameSize() throws Exception {
      File dir = Files.createTempDirectory("station").toFile();
      File apk = device.installApp("Notes", "com.example.notes", "APKDATA");
      // Size 7 matches the 7 bytes of APKDATA; the skip check below compares the existing file
      // against this size.
      AppItem item = new AppItem("Notes", "com.example.notes", 7, apk.getPath(), false);
      File target = new File(dir, "Notes_com.example.notes.apk");
      Files.write(target.toPath(), "OLDDATA".getBytes());
      // OLDDATA is also 7 bytes, so the existing target counts as already copied: nothing is
      // written and the returned count is 0.
      assertEquals(0, DeviceExporter.copyApps(dir, Collections.singletonList(item), NoopCallback.ZERO));
      assertEquals("OLDDATA", read(target));
      Files.write(target.toPath(), "OLD".getBytes());
      // OLD is 3 bytes, which differs from 7, so the APK is copied over the target and the count
      // is 1.
      assertEquals(1, DeviceExporter.copyApps(dir, Collections.singletonList(item), NoopCallback.ZERO));
      assertEquals("APKDATA", read(target));
   }

   @Test
   public void tapAudioToSelectPreviewAndCopyIt() throws Exception {
      MigrationActivity activity = openWithData();
      View song = row(activity.findViewById(R.id.rvAudio), 0);
      // A plain tap selects an audio item, unlike the media grid, where selection begins with a
      // long press.
      song.performClick();
      assertEquals("共 1 项（已选 1）", text(activity, R.id.tvAudioCount));
      song.findViewById(R.id.tvPlay).performClick();
      // The play button opens a chooser; the actual VIEW intent is carried inside it as
      // EXTRA_INTENT.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_VIEW, play.getAction());
      assertEquals("audio/*", play.getType());
      // The URI ends with id 7 from the addMedia call.
      assertEquals("content://media/external/audio/media/7", play.getData().toString());
      assertEquals("音频导出完成：1 个文件", clickAndLog(activity, R.id.btnAudio));
      assertEquals("SONG", read(new File(station(activity), "song.mp3")));
      activity.findViewById(R.id.btnAllAudio).performClick();
      // Select-all with the only item already selected clears it, bringing the count back to 0.
      assertEquals("共 1 项（已选 0）", text(activity, R.id.tvAudioCount));
   }

   @Test
   public void docsCopiesThePickedDocuments() throws Exception {
      MigrationActivity activity = openWithData();
      Uri doc = Uri.parse("content://docs.test/document/9");
      // Gives the picked document a display name so the copy is saved as notes.txt; the next line
      // supplies its bytes.
      device.add(doc, "_display_name", "notes.txt");
      write(DeviceData.file(doc), "my notes");
      activity.findViewById(R.id.btnDocs).performClick();
      shadowOf(activity.getMainLooper()).idle();
      Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
      Intent result = new Intent();
      result.setData(doc);
      // Hands the picked URI back as if the system picker had returned it; the copy then runs in
      // the background, so the test polls tvLog rather than using clickAndLog.
      shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
      waitFor(() -> text(activity, R.id.tvLog).startsWith("笔记文档导出完成"));
      assertEquals("笔记文档导出完成：1 个文件", text(activity, R.id.tvLog));
      assertEquals("my notes", read(new File(station(activity), "notes.txt")));
   }

   @Test
   public void tappingAnAppOpensDetailThatExportsAndInstalls() throws Exception {
      MigrationActivity migration = openWithData();
      // A plain tap on an app row opens its detail screen rather than selecting it, and passes the
      // package and size as extras.
      row(migration.findViewById(R.id.rvApps), 0).performClick();
      Intent open = shadowOf(migration).getNextStartedActivity();
      assertEquals(AppDetailActivity.class.getName(), open.getComponent().getClassName());
      assertEquals("com.example.notes", open.getStringExtra("package"));
      // 7 is the byte length of APKDATA.
      assertEquals(7L, open.getLongExtra("size", 0));
      AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, open).setup().get();
      assertEquals("Notes", text(detail, R.id.tvLabel));
      // The avatar shows the first letter of the label, "N" for Notes.
      assertEquals("N", text(detail, R.id.tvAvatar));
      detail.findViewById(R.id.btnExport).performClick();
      waitFor(() -> text(detail, R.id.tvLog).startsWith("已导出"));
      // The log reports the file name and its size, 7 B.
      assertEquals("已导出：Notes_com.example.notes.apk（7 B）", text(detail, R.id.tvLog));
      assertEquals("APKDATA", read(new File(station(detail), "Notes_com.example.notes.apk")));
      detail.findViewById(R.id.btnExportInstall).performClick();
      // Export-and-install works in the background, so this waits until an activity start has been
      // recorded.
      waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
      Intent install = shadowOf(detail).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, install.getAction());
      assertEquals("application/vnd.android.package-archive", install.getType());
      // The APK is handed to the installer through the app's FileProvider under files/station, not
      // as a file path.
      assertEquals("content://com.velvovan.lantransfer.fileprovider/files/station/Notes_com.example.notes.apk",
            install.getData().toString());
   }

   @Test
   public void sendAllUploadsEveryStationFileToThePairedPeer() throws Exception {
      MigrationActivity activity = openWithData();
      activity.findViewById(R.id.btnSendAll).performClick();
      // Without a saved peer, send-all stops at a toast and uploads nothing.
      assertEquals("还没有配对，请回主页扫码", ShadowToast.getTextOfLatestToast());
      FileShareServer peer = device.startPeer("tok", "Peer");
      // A peer at the local server's port with token tok; PeerStore persists it so the activity
      // finds it on the next click.
      new PeerStore(activity).save(new Peer("http://127.0.0.1:" + peer.getListeningPort(), "Peer", "tok", ""));
      write(new File(station(activity), "one.txt"), "first");
      write(new File(station(activity), "two.txt"), "second");
      // Both station files upload, which gives 2 successes out of 2; the peer stores them under
      // its own station folder.
      assertEquals("发送完成：成功 2 / 2", clickAndLog(activity, R.id.btnSendAll));
      assertEquals("first", read(new File(peer.stationDir, "one.txt")));
      assertEquals("second", read(new File(peer.stationDir, "two.txt")));
   }

   @Test
   public void backClosesTheScreen() {
      MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
      activity.findViewById(R.id.tvBack).performClick();
      // finish() marks the activity finishing, but the test does not advance its lifecycle, so it
      // is not yet destroyed.
      assertTrue(activity.isFinishing());
      assertFalse(activity.isDestroyed());
   }
}
