package com.velvovan.lantransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.transfer.ApkInstaller;
import app.transfer.FileReceiveHandler;
import app.transfer.FileShareServer;
import app.transfer.PeerStore;
import app.transfer.ShareUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

   static final String[] READ = {"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG",
           "android.permission.READ_SMS", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
           "android.permission.READ_MEDIA_AUDIO"};

   final Application application = RuntimeEnvironment.getApplication();
   FileShareServer peer;

   /** What the device holds under one authority: rows per uri path, inserted values, files by uri path. */
   public static class Host extends ContentProvider {
      final Map<String, String[]> columns = new HashMap<>();
      final Map<String, List<Object[]>> rows = new HashMap<>();
      final List<ContentValues> inserted = new ArrayList<>();

      public boolean onCreate() {
         return true;
      }

      Host put(String path, String[] names, Object... row) {
         columns.put(path, names);
         rows.computeIfAbsent(path, p -> new ArrayList<>()).add(row);
         return this;
      }

      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
         String path = Objects.toString(uri.getPath(), "");
         MatrixCursor cursor = new MatrixCursor(columns.getOrDefault(path, new String[]{"_id"}));
         for (Object[] row : rows.getOrDefault(path, new ArrayList<>())) {
            cursor.addRow(row);
         }
         return cursor;
      }

      public Uri insert(Uri uri, ContentValues values) {
         inserted.add(values);
         return ContentUris.withAppendedId(uri, inserted.size());
      }

      public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
         File file = new File(getContext().getCacheDir(), uri.getPath().replace('/', '_'));
         return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
      }

      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 1;
      }

      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      public String getType(Uri uri) {
         return null;
      }
   }

   @Before
   public void freshHost() {
      DeviceData.freshHost();
   }

   @After
   public void stopServers() {
      if (peer != null) {
         peer.stop();
      }
      if (StationService.instance != null) {
         StationService.instance.stopStation();
      }
      StationService.running = false;
      StationService.port = 0;
      StationService.serverUrl = "";
      StationService.instance = null;
   }

   static Host host(String authority) {
      return Robolectric.buildContentProvider(Host.class).create(authority).get();
   }

   static void waitFor(BooleanSupplier done) throws InterruptedException {
      for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
         Thread.sleep(50);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }
      assertTrue(done.getAsBoolean());
   }

   static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   static boolean shown(Activity activity, int id) {
      return activity.findViewById(id).getVisibility() == View.VISIBLE;
   }

   /** The old phone taps btnRoleOld and the scanner returns url. */
   static void scan(PhoneMoveActivity activity, String url) {
      activity.findViewById(R.id.btnRoleOld).performClick();
      Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
      shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** A second phone: a FileShareServer on 127.0.0.1 with its own folder; returns the folder. */
   File startPeer() throws Exception {
      File root = Files.createTempDirectory("peer").toFile();
      Context phone = new ContextWrapper(application) {
         @Override
         public File getExternalFilesDir(String type) {
            return root;
         }
      };
      peer = new FileShareServer(0, phone, "tok", "NewPhone", new PeerStore(phone), new FileReceiveHandler(0, null));
      peer.start(5000, false);
      return new File(root, "station");
   }

   static File write(File file, String content) throws Exception {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   @Test
   public void newPhoneShowsStationQrAndWaitsForPlan() throws Exception {
      Robolectric.buildService(StationService.class, new Intent()).create().startCommand(0, 1);
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      activity.findViewById(R.id.btnRoleNew).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(shown(activity, R.id.stepQr));
      assertEquals(ShareUrl.buildUrl(application), text(activity, R.id.tvMoveUrl));
      assertTrue(text(activity, R.id.tvMoveUrl).startsWith("http://127.0.0.1:" + StationService.port));
      assertNotNull(activity.ivMoveQr.getDrawable());

      write(new File(activity.manager.stationDir(), "_plan_1.json"),
              "{\"total\":10,\"count\":1,\"name\":\"OldPhone\",\"cats\":[{\"name\":\"图片\",\"count\":1,\"bytes\":10}]}");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
      assertTrue(shown(activity, R.id.stepProgress));
      assertEquals("正在接收", text(activity, R.id.tvProgressTitle));
      assertEquals("图片  1 项 10 B", text(activity, R.id.tvMoveCats));
   }

   @Test
   public void oldPhoneScansNewPhoneAndOpensCategories() {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      scan(activity, "hello");
      assertEquals("二维码无效，请扫蓝鲸速递的接收码", ShadowToast.getTextOfLatestToast());
      assertTrue(shown(activity, R.id.stepRole));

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
      String[] contact = {"_id", "display_name"};
      host("com.android.contacts").put("/contacts", contact, "1", "Alice").put("/contacts", contact, "2", "Bob");
      host("media").put("/external/images/media", new String[]{"_id", "_display_name", "_size", "date_added"}, 1L, "cat.jpg", 2048L, 1L);
      host("sms").put("", new String[]{"address"}, "10086");
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      View banner = activity.findViewById(R.id.bannerMovePerm);
      banner.performClick();
      assertEquals(Arrays.asList(READ), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
      banner.performClick();
      Dialog missing = ShadowDialog.getLatestDialog();
      assertEquals("还差 6 项权限：通讯录、通话记录、短信、照片和视频、照片和视频、音乐和音频",
              ((TextView) missing.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

      shadowOf(application).grantPermissions(READ);
      banner.performClick();
      waitFor(() -> activity.containerCats.getChildCount() == 8);
      assertEquals("2 项", meta(activity, 0));
      assertEquals("1 项 · 2.0 KB", meta(activity, 3));
      assertEquals("已选择 4 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      activity.containerCats.getChildAt(0).performClick();
      assertEquals("已选择 2 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      assertEquals("全选", text(activity, R.id.tvAllCats));
      activity.tvAllCats.performClick();
      assertEquals("已选择 4 项 · 约 2.0 KB", text(activity, R.id.tvSelSummary));
      activity.tvAllCats.performClick();
      assertEquals("已选择 0 项 · 约 0 B", text(activity, R.id.tvSelSummary));
      assertEquals("全选", text(activity, R.id.tvAllCats));
   }

   @Test
   public void oldPhoneMovesChosenDataToNewPhone() throws Exception {
      File peerStation = startPeer();
      host("com.android.contacts").put("/contacts", new String[]{"_id", "display_name"}, "1", "Alice")
              .put("/data/phones", new String[]{"contact_id", "data1"}, "1", "123");
      host("media").put("/external/images/media", new String[]{"_id", "_display_name", "_size", "date_added"}, 1L, "cat.jpg", 5L, 1L);
      write(new File(application.getCacheDir(), "_external_images_media_1"), "photo");
      PackageInfo notes = new PackageInfo();
      notes.packageName = "com.example.notes";
      notes.applicationInfo = new ApplicationInfo();
      notes.applicationInfo.packageName = notes.packageName;
      notes.applicationInfo.nonLocalizedLabel = "Notes";
      notes.applicationInfo.sourceDir = write(new File(application.getCacheDir(), "notes.apk"), "apk-bytes").getPath();
      shadowOf(application.getPackageManager()).installPackage(notes);
      shadowOf(application).grantPermissions(READ);
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      scan(activity, "http://127.0.0.1:" + peer.getListeningPort() + "/?t=tok&name=NewPhone");
      waitFor(() -> activity.selectedCategories().size() == 3);

      activity.findViewById(R.id.btnStartMove).performClick();
      AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals("搬家须知", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
      notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      assertEquals("正在发送", text(activity, R.id.tvProgressTitle));
      waitFor(() -> shown(activity, R.id.stepDone));
      assertEquals("搬家成功  3 项     失败  0 项", text(activity, R.id.tvDoneSuccessLine));
      assertEquals("应用 · Notes_com.example.notes.apk", text(activity, R.id.tvMoveCur));
      assertTrue(text(activity, R.id.tvMoveCats).startsWith("\ud83d\udcc7 联系人  ✓\n"));
      List<String> names = Arrays.asList(peerStation.list());
      assertEquals(4, names.size());
      assertTrue(names.contains("cat.jpg") && names.contains("Notes_com.example.notes.apk"));
      assertEquals("photo", new String(Files.readAllBytes(new File(peerStation, "cat.jpg").toPath()), StandardCharsets.UTF_8));
      for (String name : names) {
         String body = new String(Files.readAllBytes(new File(peerStation, name).toPath()), StandardCharsets.UTF_8);
         if (name.endsWith(".vcf")) {
            assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:123\r\nEND:VCARD\r\n", body);
         } else if (name.startsWith("_plan_")) {
            assertTrue(body.contains("\"count\":3"));
         }
      }
   }

   @Test
   public void newPhoneReceivesThenRestoresAndInstalls() throws Exception {
      Host contacts = host("com.android.contacts");
      Host media = host("media");
      shadowOf(application).grantPermissions("android.permission.WRITE_CONTACTS");
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      File station = activity.manager.stationDir();
      String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:123\r\nEND:VCARD\r\n";
      write(new File(station, "_plan_1.json"), "{\"total\":" + (vcard.length() + 5 + 9) + ",\"count\":3,\"name\":\"OldPhone\"}");
      write(new File(station, "通讯录_1.vcf"), vcard);
      activity.findViewById(R.id.btnRoleNew).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(shown(activity, R.id.stepProgress));
      assertEquals("正在接收", text(activity, R.id.tvProgressTitle));

      write(new File(station, "cat.jpg"), "photo");
      write(new File(station, "Notes_com.example.notes.apk"), "apk-bytes");
      waitFor(() -> text(activity, R.id.tvDoneGauge).startsWith("已恢复"));
      assertTrue(shown(activity, R.id.stepDone));
      assertEquals("已恢复：通讯录 1 位 · 图片 1 · 视频 0 · 音乐 0 · 文档 0", text(activity, R.id.tvDoneGauge));
      // The blank vCard tags make the whole card one name line: one raw contact and its name row
      assertEquals(2, contacts.inserted.size());
      assertEquals("image/jpeg", media.inserted.get(0).getAsString("mime_type"));
      assertEquals("photo", new String(Files.readAllBytes(new File(application.getCacheDir(), "_external_images_media_1").toPath()), StandardCharsets.UTF_8));

      // Robolectric's installer answers every commit without a status extra, which the app counts as not installed
      assertEquals(1, application.getPackageManager().getPackageInstaller().getAllSessions().size());
      assertEquals("应用安装：0/1 个完成（其余可点「安装应用」手动装）", text(activity, R.id.tvDoneDetail));
      assertTrue(shown(activity, R.id.btnDoneApk));

      activity.btnDoneApk.performClick();
      Intent open = shadowOf(activity).getNextStartedActivity();
      assertEquals("application/vnd.android.package-archive", open.getType());
      assertTrue(open.getData().toString().endsWith("/station/Notes_com.example.notes.apk"));
      activity.btnDoneContacts.performClick();
      assertEquals("text/x-vcard", shadowOf(activity).getNextStartedActivity().getType());
   }

   @Test
   public void backStopManualAndFinish() {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      for (int id : new int[]{R.id.tvMoveBack1, R.id.tvMoveBack2, R.id.btnStopMove}) {
         activity.findViewById(R.id.btnRoleNew).performClick();
         activity.cancelled = false;
         activity.findViewById(id).performClick();
         assertTrue(shown(activity, R.id.stepRole) && activity.cancelled);
      }
      activity.findViewById(R.id.tvRoleManual).performClick();
      assertEquals(MigrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      activity.btnDoneFinish.performClick();
      assertTrue(activity.isFinishing());
   }

   @Test
   public void installResultOpensConfirmScreenAndCountsSuccess() throws Exception {
      PhoneMoveActivity activity = Robolectric.buildActivity(PhoneMoveActivity.class).setup().get();
      activity.pendingFiles = Arrays.asList(write(new File(activity.manager.stationDir(), "a.apk"), "apk"));
      activity.startInstall();
      assertEquals("正在安装应用 1/1：a", text(activity, R.id.tvDoneDetail));
      ApkInstaller installer = activity.apkInstaller;
      Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
      installer.resultReceiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
              PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
      assertEquals(confirm, shadowOf(activity).getNextStartedActivity());
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, confirm.getFlags());
      installer.resultReceiver.onReceive(activity, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
      assertEquals(1, installer.succeeded);
   }
}
