/*
 * Robolectric tests of PhoneMoveActivity, the guided phone-to-phone move. A new phone starts
 * StationService, shows its URL as a QR code, and switches to progress once a _plan_*.json appears
 * in its station folder; after the files arrive it restores contacts and media and installs APKs.
 * An old phone scans that code, counts and selects categories, then sends its data and a plan to a
 * local FileShareServer. Looper time is advanced with idleFor to run the screen's polling, and
 * background work is awaited with DeviceData.waitFor.
 */
package com.velvovan.lantransfer;

import static com.velvovan.lantransfer.DeviceData.read;
import static com.velvovan.lantransfer.DeviceData.text;
import static com.velvovan.lantransfer.DeviceData.waitFor;
import static com.velvovan.lantransfer.DeviceData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.transfer.ApkInstaller;
import app.transfer.FileShareServer;
import app.transfer.PeerStore;
import app.transfer.ShareUrl;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneMoveTest {

   /**
    * The six read permissions the move screen requests, in the exact order it requests them.
    */
   static final String[] READ = {"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG",
           "android.permission.READ_SMS", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
           "android.permission.READ_MEDIA_AUDIO"};

   final Application application = RuntimeEnvironment.getApplication();
   final DeviceData device = new DeviceData();

   @Before
   public void freshHost() {
      DeviceData.freshHost();
   }

   @After
   public void stopServers() {
      device.stopServers();
   }

   static boolean shown(Activity activity, int id) {
      return activity.findViewById(id).getVisibility() == View.VISIBLE;
   }

   /** The old phone taps btnRoleOld and the scanner returns url. */
   static void scan(PhoneMoveActivity activity, String url) {
      activity.findViewById(R.id.btnRoleOld).performClick();
      Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
      // Unlike MainActivity, this screen launches the scanner through the zxing SCAN action and
      // reads SCAN_RESULT.
      assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
      shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void newPhoneShowsStationQrAndWaitsForPlan() throws Exception {
      // Starting the service sets StationService.port, which the shown URL depends on.
      Robolectric.buildService(StationService.class, new Intent()).create().startCommand(0, 1);
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      activity.findViewById(R.id.btnRoleNew).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(shown(activity, R.id.stepQr));
      assertEquals(ShareUrl.buildUrl(application), text(activity, R.id.tvMoveUrl));
      assertTrue(text(activity, R.id.tvMoveUrl).startsWith("http://127.0.0.1:" + StationService.port));
      assertNotNull(activity.ivMoveQr.getDrawable());
      // The address goes away for a while (here the station's port) and comes back the same
      int port = StationService.port;
      // A port of 0 makes the screen report no network on its next refresh; 1500 ms of looper time
      // lets that refresh run.
      StationService.port = 0;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
      assertEquals("未检测到网络：先打开 WiFi 或热点", text(activity, R.id.tvMoveUrl));
      StationService.port = port;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
      assertEquals(ShareUrl.buildUrl(application), text(activity, R.id.tvMoveUrl));

      // A plan file in the station folder is what moves the new phone to the progress step; its
      // cats entry is listed as the name, the count of items and the bytes.
      write(new File(activity.manager.stationDir(), "_plan_1.json"),
              "{\"total\":10,\"count\":1,\"name\":\"OldPhone\",\"cats\":[{\"name\":\"图片\",\"count\":1,\"bytes\":10}]}");
      // 900 ms lets the screen's polling find the plan.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
      assertTrue(shown(activity, R.id.stepProgress));
      assertEquals("正在接收", text(activity, R.id.tvProgressTitle));
      assertEquals("图片  1 项 10 B", text(activity, R.id.tvMoveCats));
   }

   @Test
   public void oldPhoneScansNewPhoneAndOpensCategories() {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      // An invalid code only raises a toast and leaves the role step showing.
      scan(activity, "hello");
      assertEquals("二维码无效，请扫蓝鲸速递的接收码", ShadowToast.getTextOfLatestToast());
      assertTrue(shown(activity, R.id.stepRole));

      // A valid code shows the target's name, opens the selection step with 8 category rows, and
      // saves the peer root without its path.
      scan(activity, "http://127.0.0.1:8089/?t=abc&name=NewPhone");
      assertEquals("目标设备：NewPhone", text(activity, R.id.tvTargetName));
      assertTrue(shown(activity, R.id.stepSelect));
      assertEquals(8, activity.containerCats.getChildCount());
      assertEquals("http://127.0.0.1:8089", new PeerStore(application).load().rootUrl);
   }

   static String meta(PhoneMoveActivity activity, int row) {
      return ((TextView) activity.containerCats.getChildAt(row).findViewById(R.id.tvCatMeta)).getText().toString();
   }

   @Test
   public void categoriesCountWhatThePhoneHoldsAndSumTheChoice() throws Exception {
      device.add(ContactsContract.Contacts.CONTENT_URI, "_id", "1", "display_name", "Alice");
      device.add(ContactsContract.Contacts.CONTENT_URI, "_id", "2", "display_name", "Bob");
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "cat.jpg", 1, new byte[2048]);
      device.add(Telephony.Sms.CONTENT_URI, "address", "10086");
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      View banner = activity.findViewById(R.id.bannerMovePerm);
      // The first tap requests the six READ permissions in order.
      banner.performClick();
      assertEquals(Arrays.asList(READ), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
      // Still ungranted, a second tap shows a dialog naming the 6 missing ones; images and video
      // each map to the photo-and-video label, so that label appears twice.
      banner.performClick();
      Dialog missing = ShadowDialog.getLatestDialog();
      assertEquals("还差 6 项权限：通讯录、通话记录、短信、照片和视频、照片和视频、音乐和音频",
              ((TextView) missing.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

      device.grant(READ);
      // Once granted, a tap loads the counts in the background, so the test waits for the 8 rows.
      banner.performClick();
      waitFor(() -> activity.containerCats.getChildCount() == 8);
      assertEquals("2 项", meta(activity, 0));
      // Row 3 holds the one 2048-byte image, which is shown as 2.0 KB.
      assertEquals("1 项 · 2.0 KB", meta(activity, 3));
      // Non-empty categories start selected: 2 contacts, 1 message and 1 image make 4 items, and
      // only the image has a size, 2.0 KB.
      assertEquals("已选择 4 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      activity.containerCats.getChildAt(0).performClick();
      // Tapping row 0 drops the 2 contacts, leaving 2 items.
      assertEquals("已选择 2 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      assertEquals("全选", text(activity, R.id.tvAllCats));
      activity.tvAllCats.performClick();
      assertEquals("已选择 4 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      // A second tap on select-all clears everything, down to 0 items and 0 B.
      activity.tvAllCats.performClick();
      assertEquals("已选择 0 项 · 约 0 B", text(activity, R.id.tvSelSummary));
      assertEquals("全选", text(activity, R.id.tvAllCats));
   }

   @Test
   public void oldPhoneMovesChosenDataToNewPhone() throws Exception {
      FileShareServer peer = device.startPeer("tok", "NewPhone");
      device.add(ContactsContract.Contacts.CONTENT_URI, "_id", "1", "display_name", "Alice");
      device.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", "1", "data1", "123");
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "cat.jpg", 1, "photo".getBytes());
      device.installApp("Notes", "com.example.notes", "apk-bytes");
      device.grant(READ);
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      scan(activity, "http://127.0.0.1:" + peer.getListeningPort() + "/?t=tok&name=NewPhone");
      // With contacts, an image and an app present, three categories start selected.
      waitFor(() -> activity.selectedCategories().size() == 3);

      // Starting shows a notice dialog first; sending only begins after its positive button.
      activity.findViewById(R.id.btnStartMove).performClick();
      AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals("搬家须知", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
      notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      assertEquals("正在发送", text(activity, R.id.tvProgressTitle));
      waitFor(() -> shown(activity, R.id.stepDone));
      // All three categories succeed; the current-item line keeps the last file sent, the APK.
      assertEquals("搬家成功  3 项     失败  0 项", text(activity, R.id.tvDoneSuccessLine));
      assertEquals("应用 · Notes_com.example.notes.apk", text(activity, R.id.tvMoveCur));
      assertTrue(text(activity, R.id.tvMoveCats).startsWith("\ud83d\udcc7 联系人  ✓\n"));
      List<String> names = Arrays.asList(peer.stationDir.list());
      // Four files reach the peer: the vCard, the photo, the APK and the plan.
      assertEquals(4, names.size());
      assertTrue(names.contains("cat.jpg") && names.contains("Notes_com.example.notes.apk"));
      assertEquals("photo", read(new File(peer.stationDir, "cat.jpg")));
      for (String name : names) {
         String body = read(new File(peer.stationDir, name));
         if (name.endsWith(".vcf")) {
            assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:123\r\nEND:VCARD\r\n", body);
         } else if (name.startsWith("_plan_")) {
            // The plan records the 3 files that make up the move.
            assertTrue(body.contains("\"count\":3"));
         }
      }
   }

   @Test
   public void newPhoneReceivesThenRestoresAndInstalls() throws Exception {
      // RowsProvider stubs for the two authorities record each insert, so the restore can be
      // checked.
      DeviceData.RowsProvider contacts = device.at(ContactsContract.AUTHORITY);
      DeviceData.RowsProvider media = device.at(MediaStore.AUTHORITY);
      device.grant("android.permission.WRITE_CONTACTS");
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      File station = activity.manager.stationDir();
      String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:123\r\nEND:VCARD\r\n";
      // total is 56 bytes of vCard plus 5 for "photo" and 9 for "apk-bytes", which makes 70; the
      // restore waits until the received bytes reach it.
      write(new File(station, "_plan_1.json"), "{\"total\":" + (vcard.length() + 5 + 9) + ",\"count\":3,\"name\":\"OldPhone\"}");
      write(new File(station, "通讯录_1.vcf"), vcard);
      // The plan is already present, so choosing the new-phone role jumps straight to progress
      // instead of showing the QR step.
      activity.findViewById(R.id.btnRoleNew).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(shown(activity, R.id.stepProgress));
      assertEquals("正在接收", text(activity, R.id.tvProgressTitle));

      // The last two files bring the received total to 70, which starts the restore.
      write(new File(station, "cat.jpg"), "photo");
      write(new File(station, "Notes_com.example.notes.apk"), "apk-bytes");
      waitFor(() -> text(activity, R.id.tvDoneGauge).startsWith("已恢复"));
      assertTrue(shown(activity, R.id.stepDone));
      assertEquals("已恢复：通讯录 1 位 · 图片 1 · 视频 0 · 音乐 0 · 文档 0", text(activity, R.id.tvDoneGauge));
      // The blank vCard tags make the whole card one name line: one raw contact and its name row
      assertEquals(2, contacts.inserted.size());
      // The photo is inserted as image/jpeg, and its bytes are written under media id 1.
      assertEquals("image/jpeg", media.inserted.get(0).getAsString("mime_type"));
      assertEquals("photo", read(DeviceData.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))));

      // Robolectric's installer answers every commit without a status extra, which the app counts as not installed
      assertEquals(1, application.getPackageManager().getPackageInstaller().getAllSessions().size());
      // No install counts as done, so the manual install button stays visible.
      assertEquals("应用安装：0/1 个完成（其余可点「安装应用」手动装）", text(activity, R.id.tvDoneDetail));
      assertTrue(shown(activity, R.id.btnDoneApk));

      // The manual button opens the station APK with the package-archive type.
      activity.btnDoneApk.performClick();
      Intent open = shadowOf(activity).getNextStartedActivity();
      assertEquals("application/vnd.android.package-archive", open.getType());
      assertTrue(open.getData().toString().endsWith("/station/Notes_com.example.notes.apk"));
      // The contacts button opens the received vCard with the x-vcard type.
      activity.btnDoneContacts.performClick();
      assertEquals("text/x-vcard", shadowOf(activity).getNextStartedActivity().getType());
   }

   @Test
   public void newPhoneCountsNoContactsWhenTheProviderRefusesThem() throws Exception {
      // With refuse set, the contacts provider turns the inserts down, and the restore must report
      // 0 contacts.
      device.at(ContactsContract.AUTHORITY).refuse = true;
      device.grant("android.permission.WRITE_CONTACTS");
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:123\r\nEND:VCARD\r\n";
      // total equals the vCard's 56 bytes, so that file alone completes the receipt.
      write(new File(activity.manager.stationDir(), "_plan_1.json"), "{\"total\":" + vcard.length() + ",\"count\":1}");
      write(new File(activity.manager.stationDir(), "通讯录_1.vcf"), vcard);
      activity.findViewById(R.id.btnRoleNew).performClick();
      waitFor(() -> text(activity, R.id.tvDoneGauge).startsWith("已恢复"));
      assertEquals("已恢复：通讯录 0 位 · 图片 0 · 视频 0 · 音乐 0 · 文档 0", text(activity, R.id.tvDoneGauge));
   }

   @Test
   public void backStopManualAndFinish() {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      // Each of the three controls must cancel and return to the role step; cancelled is reset
      // before each click so every control is proven on its own.
      for (int id : new int[]{R.id.tvMoveBack1, R.id.tvMoveBack2, R.id.btnStopMove}) {
         activity.findViewById(R.id.btnRoleNew).performClick();
         activity.cancelled = false;
         activity.findViewById(id).performClick();
         assertTrue(shown(activity, R.id.stepRole) && activity.cancelled);
      }
      // The manual option opens MigrationActivity.
      activity.findViewById(R.id.tvRoleManual).performClick();
      assertEquals(MigrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      activity.btnDoneFinish.performClick();
      assertTrue(activity.isFinishing());
   }

   @Test
   public void installResultOpensConfirmScreenAndCountsSuccess() throws Exception {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      // write returns the file it wrote, so this queues one APK for startInstall.
      activity.pendingFiles = Arrays.asList(write(new File(activity.manager.stationDir(), "a.apk"), "apk"));
      activity.startInstall();
      // Progress shows the position, the total and the file name without its .apk extension.
      assertEquals("正在安装应用 1/1：a", text(activity, R.id.tvDoneDetail));
      ApkInstaller installer = activity.apkInstaller;
      Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
      // Pending user action makes the installer start the system confirm intent it received, with
      // FLAG_ACTIVITY_NEW_TASK added.
      installer.resultReceiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
              PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
      assertEquals(confirm, shadowOf(activity).getNextStartedActivity());
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, confirm.getFlags());
      // A success status adds one to the installer's succeeded count.
      installer.resultReceiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
      assertEquals(1, installer.succeeded);
   }
}
