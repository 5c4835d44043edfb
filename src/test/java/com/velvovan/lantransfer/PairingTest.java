package com.velvovan.lantransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import app.transfer.FileShareServer;
import app.transfer.Peer;
import app.transfer.PeerStore;
import com.journeyapps.barcodescanner.CaptureActivity;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   private final DeviceData device = new DeviceData();

   private static String codeOf(FileShareServer peer, String token, String name) {
      // Builds the code string a peer's QR holds: its local root, then the token and display name
      // as query parameters.
      return "http://127.0.0.1:" + peer.getListeningPort() + "/?t=" + token + "&name=" + name;
   }

   @Before
   public void freshHost() {
      DeviceData.freshHost();
   }

   @After
   public void tearDown() {
      device.stopServers();
   }

   private static MainActivity launch(Intent intent) {
      return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
   }

   private static String peerText(Activity a) {
      return ((TextView) a.findViewById(R.id.tvPeer)).getText().toString();
   }

   /** Runs what background threads posted until the shown text is the expected one. */
   private static void waitFor(String expected, Supplier<String> shown) {
      // Polls until the supplier's text equals the expected text, using the wait in DeviceData.
      DeviceData.waitFor(() -> expected.equals(shown.get()));
   }

   /** The zxing scanner returns a code through the activity's registered launcher. */
   private static void scan(MainActivity a, String contents) {
      a.findViewById(R.id.btnScan).performClick();
      // The scan button must launch the zxing CaptureActivity for a result; the code text is
      // returned in the SCAN_RESULT extra.
      Intent scanIntent = shadowOf(a).getNextStartedActivityForResult().intent;
      assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
      shadowOf(a).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
   }

   private static androidx.appcompat.app.AlertDialog latestDialog() {
      return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
   }

   private static String button(androidx.appcompat.app.AlertDialog d, int which) {
      return d.getButton(which).getText().toString();
   }

   private static int post(String url, String body) throws Exception {
      // Sends a POST with a UTF-8 body and returns the status code; getResponseCode is what
      // completes the request.
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
         out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      return c.getResponseCode();
   }

   @Test
   public void scanningPeerCodePairsOrShowsDiagnosis() throws Exception {
      FileShareServer peer = device.startPeer("tok1", "PeerA");
      MainActivity a = launch(null);

      scan(a, codeOf(peer, "tok1", "PeerA"));
      // The "connecting" label appears at once; the success label only comes after the background
      // check against the peer finishes.
      assertEquals("连接中：PeerA", peerText(a));
      waitFor("连接成功：PeerA", () -> peerText(a));

      // The wrong token makes the peer answer 403; the app shows the failure label and a dialog
      // that quotes the HTTP status and offers rescan, unpair and dismiss.
      scan(a, codeOf(peer, "wrong", "PeerA"));
      waitFor("连接失败：PeerA", () -> peerText(a));
      androidx.appcompat.app.AlertDialog d = latestDialog();
      assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("HTTP 403"));
      assertEquals("重新扫码", button(d, AlertDialog.BUTTON_POSITIVE));
      assertEquals("取消配对", button(d, AlertDialog.BUTTON_NEUTRAL));
      assertEquals("知道了", button(d, AlertDialog.BUTTON_NEGATIVE));

      // Text that is not a pairing code only raises a toast.
      scan(a, "not a pairing code");
      assertEquals("二维码无效，请扫描「星桥快传」的配对码", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void pairLinkAsksThenPairsOnCreateAndOnNewIntent() throws Exception {
      // The whole code is URI-encoded and carried as a query parameter of the pair link.
      String first = Uri.encode(codeOf(device.startPeer("tok2", "PeerL"), "tok2", "PeerL"));
      ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("velvovan://pair?u=" + first))).setup();
      MainActivity a = c.get();
      // A link does not pair straight away; the user first has to confirm a dialog.
      confirmLink();
      waitFor("连接成功：PeerL", () -> peerText(a));

      String second = Uri.encode(codeOf(device.startPeer("tok2", "PeerM"), "tok2", "PeerM"));
      // The second link uses the parameter name url instead of u and arrives through onNewIntent;
      // both forms must pair.
      c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("velvovan://pair?url=" + second)));
      confirmLink();
      waitFor("连接成功：PeerM", () -> peerText(a));
   }

   private static void confirmLink() {
      // This dialog is the platform AlertDialog, not the appcompat one used by the other dialogs,
      // so it is found through ShadowAlertDialog.
      AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("连接设备", shadowOf(ask).getTitle().toString());
      ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Clears the recorded dialog so the next confirmLink cannot pick up this one again.
      ShadowAlertDialog.reset();
   }

   @Test
   public void peerPairingWithUsShowsItOnlineThenOffline() throws Exception {
      MainActivity a = launch(null);
      // Starts StationService from the service start MainActivity recorded, which sets
      // StationService.port for the POST below.
      Robolectric.buildService(StationService.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
      // Our own pairing token lives in the "app" preferences; the pair route takes it as t.
      String ourToken = a.getSharedPreferences("app", 0).getString("token", null);
      FileShareServer peer = device.startPeer("tok3", "PeerB");
      String root = "http://127.0.0.1:" + peer.getListeningPort();

      // What the other device's PeerRequestTask sends after scanning our code.
      assertEquals(200, post("http://127.0.0.1:" + StationService.port + "/api/pair?t=" + ourToken,
            "{\"peerName\":\"PeerB\",\"peerUrl\":\"" + root + "\",\"peerToken\":\"tok3\"}"));
      // The pair request alone is enough for the peer manager to save the caller's root URL.
      assertEquals(root, a.peerManager.load().rootUrl);

      // Advances the main looper 600 ms so the scheduled status check can run and find the new
      // peer online.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
      waitFor("连接成功：PeerB", () -> peerText(a));

      peer.stop();
      // After the peer stops, 8 seconds of looper time lets the periodic check fail and the label
      // switch to the failure text.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
      waitFor("连接失败：PeerB", () -> peerText(a));
   }

   @Test
   public void peerDialogShowsAndForgetsPairing() {
      MainActivity a = launch(null);
      // Port 9 is only a stored address; this test opens the dialog and never connects to it.
      a.peerManager.save(new Peer("http://127.0.0.1:9", "PeerC", "t", "http://127.0.0.1:9/?t=t"));

      a.findViewById(R.id.tvPeer).performClick();
      androidx.appcompat.app.AlertDialog d = latestDialog();
      assertEquals("已配对：PeerC",
            ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
      assertEquals("重新扫码", button(d, AlertDialog.BUTTON_POSITIVE));
      assertEquals("关闭", button(d, AlertDialog.BUTTON_NEGATIVE));
      // The neutral button forgets the pairing: the store becomes empty and the label falls back
      // to the no-peer string.
      d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(a.peerManager.load());
      assertEquals(a.getString(R.string.peer_none), peerText(a));

      a.findViewById(R.id.tvPeer).performClick();
      // With no peer, tapping the label only shows a toast.
      assertEquals("还没有配对，请先扫码", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void sendUploadsPickedFilesToPeerFolder() throws Exception {
      MainActivity a = launch(null);
      a.findViewById(R.id.btnSend).performClick();
      assertEquals("请先扫描对方二维码配对", ShadowToast.getTextOfLatestToast());

      FileShareServer peer = device.startPeer("tok5", "PeerD");
      // PeerStore.parse turns the code into a Peer, which is saved so that send opens the document
      // picker.
      a.peerManager.save(PeerStore.parse(codeOf(peer, "tok5", "PeerD")));
      a.findViewById(R.id.btnSend).performClick();
      Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

      File one = tmp.newFile("one.txt");
      Files.writeString(one.toPath(), "hello");
      File two = tmp.newFile("two.txt");
      Files.writeString(two.toPath(), "world!");
      // Two file URIs in ClipData stand for a multi-select result; both must be uploaded.
      ClipData picked = ClipData.newRawUri(null, Uri.fromFile(one));
      picked.addItem(new ClipData.Item(Uri.fromFile(two)));
      Intent result = new Intent();
      result.setClipData(picked);
      shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);

      // The result is reported in a toast once both uploads finish: 2 successes out of 2.
      waitFor("发送完成：成功 2 / 2", ShadowToast::getTextOfLatestToast);
      assertEquals("hello", Files.readString(new File(peer.stationDir, "one.txt").toPath()));
      assertEquals("world!", Files.readString(new File(peer.stationDir, "two.txt").toPath()));
   }

   @Test
   public void parseAcceptsOnlyCodesWithSchemeHostAndToken() {
      assertNull(PeerStore.parse("hello"));
      // A URI with the t parameter but no http host is still rejected.
      assertNull(PeerStore.parse("mailto:a@b?t=1"));
      // Our own ShareUrl code lacks "/?t=" (hidden blank literal), so parse finds no token in it.
      assertNull(PeerStore.parse("http://127.0.0.1:8080abc&name=X"));
      Peer p = PeerStore.parse("http://10.0.0.2/?t=abc");
      // With no port in the code, parse fills in 80 and drops the path.
      assertEquals("http://10.0.0.2:80", p.rootUrl);
      assertEquals("abc", p.token);
      // With no name parameter, parse uses a default display name.
      assertEquals("对方设备", p.name);
   }

   @Test
   public void pairRouteStoresPeerOnlyWithUrlAndToken() throws Exception {
      FileShareServer peer = device.startPeer("tok7", "PeerE");
      String pair = "http://127.0.0.1:" + peer.getListeningPort() + "/api/pair?t=tok7";

      // An empty peerToken still gets 200, but nothing is stored; the route only saves when both
      // the URL and the token are non-empty.
      assertEquals(200, post(pair, "{\"peerName\":\"X\",\"peerUrl\":\"http://127.0.0.1:1\",\"peerToken\":\"\"}"));
      assertNull(peer.prefs.load());
      assertEquals(200, post(pair, "{\"peerName\":\"X\",\"peerUrl\":\"\",\"peerToken\":\"k\"}"));
      assertNull(peer.prefs.load());
      assertEquals(200, post(pair, "{\"peerName\":\"X\",\"peerUrl\":\"http://127.0.0.1:1\",\"peerToken\":\"k\"}"));
      // Only the third request, which has both values, is stored.
      assertEquals("k", peer.prefs.load().token);
   }
}
