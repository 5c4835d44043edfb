/*
 * Routes an activity result into MainActivity, with the kind given at construction choosing the
 * path. A scan result with non-blank text starts pairing. A non-empty list of picked URIs is sent
 * to the peer that peerManager loads, through an ActionRunnable queued on the activity's executor.
 */
package app.transfer;

import androidx.activity.result.ActivityResultCallback;
import androidx.emoji2.text.ActionRunnable;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.velvovan.lantransfer.MainActivity;

import kotlin.text.StringsKt;
import app.support.RuntimeHelpers;

import java.util.List;

// One callback class for two results of MainActivity:
//   kind == 0    : a QR scan result
//   other kinds  : the list of picked file URIs
public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object arg) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ScanIntentResult result = (ScanIntentResult) arg;
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                String contents = result.getContents();
                // Null or whitespace-only contents are dropped without any message.
                if (contents != null && !StringsKt.isBlank(contents)) {
                    activity.startPairing(contents);
                }
                return;
            }
            default: {
                // On this path the callback argument must be a List of URIs, or the cast fails.
                List uris = (List) arg;
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                RuntimeHelpers.checkNotNullParameter("uris", uris);
                if (uris.isEmpty()) return;

                PeerStore manager = activity.peerManager;
                if (manager == null) {
                    RuntimeHelpers.throwUninitialized("peerManager");
                    throw null;
                }
                Peer peer = manager.load();
                // With no stored peer the picked files are dropped with no toast and no pending
                // flag.
                if (peer == null) return;

                activity.showToast(
                        "开始发送 " + uris.size() + " 个文件…");
                // The pending flag is set before the send runnable is queued on the executor.
                activity.hasPendingResult = true;

                ActionRunnable r = new ActionRunnable(uris, peer, activity, 1);
                activity.executor.execute(r);
                return;
            }
        }
    }
}
