/*
 * Builds the link another device on the same network uses to reach this one. It joins the local
 * IP, the station port, the stored token and the device model as a name. It returns an empty
 * string when the IP, a positive port or the token is missing.
 */
package app.transfer;

import android.content.Context;
import android.os.Build;

import com.velvovan.lantransfer.StationService;

import java.net.URLEncoder;

import kotlin.text.StringsKt;

/**
 * 生成完整分享链接。
 */
public final class ShareUrl {

    public static String buildUrl(android.content.Context context) {
        try {
            x0.a_2.o("context", context);
            String ip = LanAddressUtil.findLocalIp(context);
            // Any missing piece makes the link unusable, so each case returns an empty string
            // rather than a partial URL, and callers must treat an empty result as not ready.
            if (ip == null) {
                return "";
            }
            if (StationService.port <= 0) {
                return "";
            }
            String token = context.getSharedPreferences("app", Context.MODE_PRIVATE)
                    .getString("token", null);
            if (token == null) {
                return "";
            }
            String name = android.os.Build.MODEL;
            if (name == null) {
                name = "Android";
            }
            // Spaces are removed before URL-encoding, so a model "Pixel 7" goes in as Pixel7.
            name = StringsKt.replace(name, " ", "", false);
            String encodedName = URLEncoder.encode(name, "UTF-8");
            return "http://" + ip + ":" + StationService.port + "" + token + "&name=" + encodedName;
        } catch (Throwable thrown) {
            // URLEncoder.encode declares the checked UnsupportedEncodingException; rethrow lets
            // it, and any other throwable, leave unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked, so no throws clause is needed
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
