/*
 * Makes the network call to a saved peer for MainActivity and posts the outcome back through the
 * activity's mainHandler. Mode 0 asks the peer's /api/info endpoint whether it answers 200 and
 * posts an ActionTask with that flag. Any other mode sends this device's name, URL and token to
 * /api/pair. It then posts a ReceiveTask with the peer's reported name or, when pairing fails, a
 * probe result. Both branches block on the network, so they belong on a background thread, as
 * StatusRefresher starts mode 0; exceptions are caught and count as a negative outcome.
 */
package app.transfer;

import android.os.Build;
import android.os.Handler;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.support.KtRuntime;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.StationService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONObject;

public final class PeerRequestTask extends Lambda implements Function0 {
    public final int mode;
    public final Peer peer;
    public final MainActivity activity;

    public PeerRequestTask(Peer peer, MainActivity mainActivity, int mode) {
        super(0);
        this.mode = mode;
        this.peer = peer;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Both cases run the same method, which checks the mode itself.
        switch (this.mode) {
            case 0:
                runPeerRequest();
                return unit;
            default:
                runPeerRequest();
                return unit;
        }
    }

    public final void runPeerRequest() {
        boolean reachable = true;
        Peer peer = this.peer;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                String rootUrl = peer.rootUrl;
                String token = peer.token;
                KtRuntime.checkNotNullParameter("rootUrl", rootUrl);
                KtRuntime.checkNotNullParameter("token", token);
                Object result;
                try {
                    // The token goes in query parameter t, the same form used for the pair request
                    // below.
                    HttpURLConnection connection = ServerConnector.openConnection(rootUrl + "/api/info?t=" + token);
                    // These limits bound how long one check can hold its thread: about 2.5 s to
                    // connect and 3 s per read.
                    connection.setConnectTimeout(2500);
                    connection.setReadTimeout(3000);
                    // Only 200 counts as online. Any other code still reaches the stream close and
                    // the disconnect below.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        reachable = false;
                    }
                    try {
                        // Closing the stream is best effort. An error here is wrapped and dropped,
                        // so it does not change reachable.
                        InputStream inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable error) {
                        KtRuntime.createFailure(error);
                    }
                    // Releases the socket, which a non-200 reply leaves open behind its error stream.
                    connection.disconnect();
                    result = reachable;
                } catch (Throwable error) {
                    result = KtRuntime.createFailure(error);
                }
                // Any exception, such as a timeout or refused connection, arrives here as a
                // Failure and counts as offline.
                Object fallback = Boolean.FALSE;
                if (result instanceof Failure) {
                    result = fallback;
                }
                boolean online = ((Boolean) result).booleanValue();
                mainActivity.mainHandler.post(new ActionTask(mainActivity, online, peer));
                return;
            }
            default: {
                StationService.Companion.getClass();
                // Derives this device's own address and token from StationService.serverUrl, which
                // StatusRefresher keeps current. For a serverUrl shaped like <root>/?t=abc&v=1,
                // peerUrl is <root> and peerToken is abc. Without "/?" peerUrl is the whole URL,
                // and without "t=" peerToken is empty.
                String peerUrl = StringsKt.substringBefore(StationService.serverUrl, "/?", StationService.serverUrl);
                String serverUrl = StationService.serverUrl;
                // Stays empty unless pairing fails, so ReceiveTask gets empty probe text after a
                // successful pair.
                String probeResult = "";
                String tokenPart = StringsKt.substringAfter(serverUrl, "t=", "");
                String peerToken = StringsKt.substringBefore(tokenPart, "&", tokenPart);
                String rootUrl = peer.rootUrl;
                String token = peer.token;
                // The fallback is a generic phone label, used when the model name is null.
                String deviceName = Build.MODEL;
                if (deviceName == null) {
                    deviceName = "手机";
                }
                KtRuntime.checkNotNullParameter("rootUrl", rootUrl);
                KtRuntime.checkNotNullParameter("token", token);
                Object result;
                try {
                    JSONObject request = new JSONObject();
                    request.put("peerName", deviceName);
                    request.put("peerUrl", peerUrl);
                    request.put("peerToken", peerToken);
                    String body = request.toString();
                    KtRuntime.checkNotNullExpressionValue("toString(...)", body);
                    HttpURLConnection connection = ServerConnector.openConnection(rootUrl + "/api/pair?t=" + token);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream outputStream = connection.getOutputStream();
                    Charset charset = Charsets.UTF_8;
                    try {
                        byte[] bytes = body.getBytes(charset);
                        KtRuntime.checkNotNullExpressionValue("getBytes(...)", bytes);
                        outputStream.write(bytes);
                    } catch (Throwable error) {
                        KtRuntime.closeFinally(outputStream, error);
                        throw error;
                    }
                    KtRuntime.closeFinally(outputStream, null);
                    // Only a 200 reply is read. Any other code leaves result null, which is
                    // handled the same as an exception below.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        result = null;
                    } else {
                        InputStream inputStream = connection.getInputStream();
                        KtRuntime.checkNotNullExpressionValue("getInputStream(...)", inputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                        BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
                        String text;
                        try {
                            text = KtRuntime.readText(reader);
                        } catch (Throwable error) {
                            KtRuntime.closeFinally(reader, error);
                            throw error;
                        }
                        KtRuntime.closeFinally(reader, null);
                        // The peer's display name comes from the JSON field name, with a generic
                        // device label when that field is missing.
                        result = new JSONObject(text).optString("name", "对方设备");
                    }
                    connection.disconnect();
                } catch (Throwable error) {
                    result = KtRuntime.createFailure(error);
                }
                // Both a Failure and a null result give peerName null, which triggers the probe.
                String peerName = (String) (!(result instanceof Failure) ? result : null);
                if (peerName == null) {
                    // probeServer runs only on this failure path, still on the calling thread, and
                    // its text goes to ReceiveTask together with the null name.
                    probeResult = ServerConnector.probeServer(peer.rootUrl, peer.token);
                }
                Handler handler = mainActivity.mainHandler;
                handler.post(new ReceiveTask(peerName, mainActivity, peer, probeResult));
                return;
            }
        }
    }
}
