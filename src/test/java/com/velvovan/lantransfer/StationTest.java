/*
 * Robolectric tests that launch the main screen, take the service intent it records, build
 * StationService from that intent, and then drive its HTTP server over real loopback sockets. Each
 * request carries the token stored in the "app" preferences as the t query parameter, and the http
 * helper folds the status and body into one string so a single assertEquals checks both. State is
 * read from StationService's static fields (running, port, serverUrl, instance), from the posted
 * notification and from the screen's views. startStation must run before any request, and the
 * @After hook has the device helper stop its servers.
 */
package com.velvovan.lantransfer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import app.transfer.StationWatchdog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

   /**
    * Robolectric's application; its shadow records started services, and the notification manager
    * taken from it holds posted notifications.
    */
   private final Application app = RuntimeEnvironment.getApplication();
   private final DeviceData device = new DeviceData();
   /**
    * Set by startStation; the service controller is replaced when a test restarts the station.
    */
   private MainActivity activity;
   private ServiceController<StationService> service;

   @After
   public void stopStation() {
      // JUnit runs this after each test, even one that failed.
      device.stopServers();
   }

   /** Launches the main screen and starts the service it asked for, as the host does. */
   private StationService startStation() {
      // setup() takes the activity through create, start and resume, but Robolectric only records
      // the service start it asks for.
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      Intent started = shadowOf(app).getNextStartedService();
      assertEquals(StationService.class.getName(), started.getComponent().getClassName());
      // Builds the service from the recorded intent and delivers one start command (flags 0,
      // startId 1), as the host would.
      service = Robolectric.buildService(StationService.class, started).create().startCommand(0, 1);
      return service.get();
   }

   private String token() {
      // Mode 0 is MODE_PRIVATE; gives null when no token has been stored.
      return app.getSharedPreferences("app", 0).getString("token", null);
   }

   private String notificationText() {
      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // Posts under the same id replace earlier ones, so this reads the latest status text, such
      // as the name of the last upload.
      Notification n = shadowOf(manager).getNotification(StationService.NOTIFICATION_ID);
      // String.valueOf turns a missing text into "null" instead of throwing.
      return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
   }

   /** Sends one request to the station; returns "code body". */
   private String http(String method, String path, String range, String body) throws IOException {
      // The port is read on each call, so requests follow a restarted station.
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StationService.port + path).openConnection();
      c.setRequestMethod(method);
      if (range != null) {
         c.setRequestProperty("Range", range);
      }
      if (body != null) {
         byte[] bytes = body.getBytes(UTF_8);
         c.setDoOutput(true);
         // An empty body still sends Content-Length: 0, which the upload endpoint answers with 400
         // "content-length required".
         c.setFixedLengthStreamingMode(bytes.length);
         try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
         }
      }
      int code = c.getResponseCode();
      // HttpURLConnection throws from getInputStream on codes of 400 and up, so those bodies come
      // from getErrorStream, which can be null; that null gives results such as "416 " with a
      // trailing space.
      InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
      String text = in == null ? "" : new String(in.readAllBytes(), UTF_8);
      c.disconnect();
      return code + " " + text;
   }

   /** The watchdog counts a failed check as not alive. */
   private static boolean alive(StationService s) {
      try {
         return StationService.isServerAlive(s);
      } catch (IOException e) {
         return false;
      }
   }

   @Test
   public void stationStartsWithAppAndMainScreenShowsUrlAndQr() throws Exception {
      StationService s = startStation();
      assertNotNull(token());
      assertTrue(StationService.running);
      // The test only requires one of the ten ports 8080 to 8089.
      assertTrue(StationService.port >= 8080 && StationService.port <= 8089);
      assertSame(s, StationService.instance);
      // ShareUrl's blank literal stands where "/?t=" would be.
      assertEquals("http://127.0.0.1:" + StationService.port + token() + "&name=" + android.os.Build.MODEL, StationService.serverUrl);
      assertTrue(StationService.isServerAlive(s));

      // Moves the main looper clock on 1.2 s so main-thread work posted up to that far ahead runs
      // before the labels are read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
      TextView btnPort = activity.findViewById(R.id.btnPort);
      assertEquals("● 服务已开启 · 127.0.0.1:" + StationService.port + "   点此关闭", btnPort.getText().toString());
      assertEquals(StationService.serverUrl, ((TextView) activity.findViewById(R.id.tvMyUrl)).getText().toString());

      // The first click shows the box with the URL drawn as a bitmap; a second click hides it
      // again.
      activity.findViewById(R.id.btnQrToggle).performClick();
      assertEquals(View.VISIBLE, activity.qrBox.getVisibility());
      assertTrue(activity.ivMyQr.getDrawable() instanceof BitmapDrawable);
      activity.findViewById(R.id.btnQrToggle).performClick();
      assertEquals(View.GONE, activity.qrBox.getVisibility());
   }

   @Test
   public void portButtonTurnsStationOffAndOn() throws Exception {
      StationService s = startStation();
      TextView btnPort = activity.findViewById(R.id.btnPort);
      // A click while running stops the station: port drops to 0, the URL empties and the service
      // stops itself.
      btnPort.performClick();
      assertFalse(StationService.running);
      assertEquals(0, StationService.port);
      assertEquals("", StationService.serverUrl);
      assertTrue(shadowOf(s).isStoppedBySelf());
      assertEquals("端口已关闭，别人连不上本机", ShadowToast.getTextOfLatestToast());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
      assertEquals("● 服务已关闭 · 点此打开端口", btnPort.getText().toString());
      assertEquals("端口已关闭，别人连不上本机。点上方「打开端口」即可恢复",
            ((TextView) activity.findViewById(R.id.tvMyUrl)).getText().toString());

      // Robolectric does not destroy a service on stopSelf, so the old one is destroyed here; the
      // next click only records a start, which the test builds by hand.
      service.destroy();
      btnPort.performClick();
      assertEquals("端口正在打开…", ShadowToast.getTextOfLatestToast());
      Intent started = shadowOf(app).getNextStartedService();
      service = Robolectric.buildService(StationService.class, started).create().startCommand(0, 1);
      assertTrue(StationService.running);
      assertTrue(StationService.isServerAlive(service.get()));
   }

   @Test
   public void browserListsUploadsDownloadsAndDeletesFiles() throws Exception {
      startStation();
      // Later parameters are appended with "&" after this first one.
      String t = "?t=" + token();
      assertTrue(http("GET", "/" + t, null, null).contains("var TOKEN = \"" + token() + "\""));
      // The reply gives the stored name and byte count: "hello world" is 11 bytes.
      assertEquals("200 {\"code\":0,\"name\":\"a.txt\",\"size\":11}", http("POST", "/upload" + t + "&name=a.txt", null, "hello world"));
      assertEquals("200 {\"code\":0,\"name\":\"b.txt\",\"size\":2}", http("POST", "/upload" + t + "&name=b.txt", null, "hi"));
      assertEquals("已收到：b.txt", notificationText());
      File a = new File(app.getExternalFilesDir(null), "station/a.txt");
      // Setting a's time 60 s back makes b the newest file; the list is expected to put b first.
      a.setLastModified(System.currentTimeMillis() - 60_000);

      String list = http("GET", "/api/list" + t, null, null);
      assertTrue(list, list.startsWith("200 {\"code\":0,\"total\":2,\"files\":[{\"name\":\"b.txt\""));
      assertTrue(list, list.indexOf("b.txt") < list.indexOf("a.txt"));
      // The screen's list reads the same folder; its header shows the count, here 2.
      activity.refreshFileList();
      assertEquals("已收文件（2）", ((TextView) activity.findViewById(R.id.tvSection)).getText().toString());

      assertEquals("200 hello world", http("GET", "/download" + t + "&f=a.txt", null, null));
      // "bytes=6-" runs from offset 6 to the end of the 11-byte file, bytes 6 to 10.
      assertEquals("206 world", http("GET", "/download" + t + "&f=a.txt", "bytes=6-", null));
      // "bytes=-5" asks for the last 5 bytes, the same bytes 6 to 10.
      assertEquals("206 world", http("GET", "/download" + t + "&f=a.txt", "bytes=-5", null));
      // The delete reply has code 0 and the file is gone from disk.
      assertEquals("200 {\"code\":0}", http("POST", "/api/delete" + t + "&f=a.txt", null, ""));
      assertFalse(a.exists());
   }

   @Test
   public void stationRejectsBadTokensAndBadRequests() throws Exception {
      startStation();
      String t = "?t=" + token();
      // A wrong token on the root page still gives 200, with a hint page, while the API without a
      // token gives 403 JSON.
      assertEquals("200 <h3>请用「友佳互传」App 扫描二维码后访问</h3>", http("GET", "/?t=wrong", null, null));
      assertEquals("403 {\"code\":403,\"msg\":\"invalid token\"}", http("GET", "/api/list", null, null));
      assertEquals("400 {\"code\":400,\"msg\":\"name required\"}", http("POST", "/upload" + t, null, "x"));
      assertEquals("400 {\"code\":400,\"msg\":\"content-length required\"}", http("POST", "/upload" + t + "&name=e.txt", null, ""));
      http("POST", "/upload" + t + "&name=c.txt", null, "0123456789");
      // A raw connection is used because the http helper drops headers.
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StationService.port + "/download" + t + "&f=c.txt").openConnection();
      c.setRequestProperty("Range", "bytes=2-4");
      assertEquals(206, c.getResponseCode());
      // The range end is inclusive: 2-4 of a 10-byte file is 3 bytes, "234".
      assertEquals("bytes 2-4/10", c.getHeaderField("Content-Range"));
      assertEquals("234", new String(c.getInputStream().readAllBytes(), UTF_8));
      // Start 10 equals the length, past the last index 9, so the server answers 416 with no body.
      assertEquals("416 ", http("GET", "/download" + t + "&f=c.txt", "bytes=10-", null));
      assertTrue(http("GET", "/download" + t + "&f=none.txt", null, null).startsWith("404 "));
      // Deleting a file that does not exist still answers 200, with code 1.
      assertEquals("200 {\"code\":1}", http("POST", "/api/delete" + t + "&f=none.txt", null, ""));
   }

   @Test
   public void deviceApiAnswersInfoAndManifest() throws Exception {
      // The host's media library: 2 photos, 1 video and 3 audio files of 100 bytes each.
      for (int id = 1; id <= 6; id++) {
         // Ids 1 and 2 go to images, 3 to video and 4 to 6 to audio, giving sizes 200, 100 and
         // 300.
         Uri table = id <= 2 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
               : id == 3 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
         device.addMedia(table, id, id + ".bin", 0, new byte[100]);
      }
      File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      downloads.mkdirs();
      // A 5-byte file in the public Downloads folder yields the docs entry, count 1 and size 5.
      Files.write(new File(downloads, "doc.pdf").toPath(), new byte[5]);
      startStation();
      String t = "?t=" + token();
      assertEquals("200 {\"code\":0,\"name\":\"" + android.os.Build.MODEL + "\",\"ip\":\"127.0.0.1\",\"port\":" + StationService.port + "}",
            http("GET", "/api/info" + t, null, null));
      // Categories come in the order photos, videos, audios, docs.
      assertEquals("200 {\"code\":0,\"categories\":["
                  + "{\"id\":\"photos\",\"name\":\"照片\",\"count\":2,\"size\":200},"
                  + "{\"id\":\"videos\",\"name\":\"视频\",\"count\":1,\"size\":100},"
                  + "{\"id\":\"audios\",\"name\":\"音频\",\"count\":3,\"size\":300},"
                  + "{\"id\":\"docs\",\"name\":\"下载文档\",\"count\":1,\"size\":5}]}",
            http("GET", "/api/manifest" + t, null, null));
   }

   @Test
   public void watchdogRestartsDeadServer() throws Exception {
      StationService s = startStation();
      // Stopping only the server leaves running true, so the station counts as up but its server
      // as dead.
      s.server.stop();
      // Two failed checks 6 s apart, then the watchdog restarts the server.
      DeviceData.waitFor(() -> "服务已重启（自愈）".equals(notificationText()));
      assertTrue(alive(s));
   }

   @Test
   public void restartBringsServerBackUnlessStationStopped() throws Exception {
      StationService s = startStation();
      s.server.stop();
      assertFalse(alive(s));
      // Running the watchdog directly restarts at once, with the reason 手动重启.
      new StationWatchdog(s, 0).runWatchdog();
      assertTrue(alive(s));
      assertEquals("服务已重启（手动重启）", notificationText());
      s.stopStation();
      // After stopStation a restart does nothing: running stays false and server stays null.
      StationService.restart(s, "自愈");
      assertFalse(StationService.running);
      assertNull(s.server);
   }
}
