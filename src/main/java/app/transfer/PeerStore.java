/*
 * Parses a scanned pairing URI into a Peer, and keeps the last paired Peer in the private "peer"
 * preferences. parse requires a scheme, a host and the t query parameter. load rebuilds the Peer
 * from the keys that save writes, filling defaults for optional fields.
 */
package app.transfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.Result.Failure;
import kotlin.text.StringsKt;

public final class PeerStore {
    public final SharedPreferences prefs;

    public PeerStore(Context context) {
        x0.a_2.o("context", context);
        this.prefs = context.getSharedPreferences("peer", Context.MODE_PRIVATE);
    }

    public static Peer parse(String raw) {
        Object parsed;
        try {
            parsed = Uri.parse(raw);
        } catch (Throwable e) {
            parsed = x0.a_2.F(e);
        }
        // A parse result that is a Result.Failure counts as no URI, so parse returns null.
        Uri uri = (Uri) (parsed instanceof Failure ? null : parsed);
        if (uri == null) return null;

        String scheme = uri.getScheme();
        if (scheme == null) return null;

        String host = uri.getHost();
        if (host == null) return null;

        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        String token = uri.getQueryParameter("t");
        if (token == null) return null;

        String name = uri.getQueryParameter("name");
        if (name == null) name = "对方设备";

        String rootUrl = scheme + "://" + host + ":" + port;
        return new Peer(rootUrl, name, token, raw);
    }

    public final Peer load() {
        String rootUrl = this.prefs.getString("rootUrl", null);
        // A missing or blank rootUrl means no peer has been saved.
        if (rootUrl == null) return null;
        if (StringsKt.isBlank(rootUrl)) return null;
        String name = prefs.getString("name", "对方设备");
        if (name == null) name = "对方设备";
        // Partial entries still load: the token defaults to empty and rawUrl defaults to rootUrl.
        String token = prefs.getString("token", "");
        if (token == null) token = "";
        String rawUrl = prefs.getString("rawUrl", rootUrl);
        if (rawUrl == null) rawUrl = rootUrl;
        return new Peer(rootUrl, name, token, rawUrl);
    }

    public final void save(Peer peer) {
        // apply writes to disk in the background, but a later load in the same process already
        // sees the new values.
        this.prefs.edit()
            .putString("rootUrl", peer.rootUrl)
            .putString("name", peer.name)
            .putString("token", peer.token)
            .putString("rawUrl", peer.rawUrl)
            .apply();
    }
}
