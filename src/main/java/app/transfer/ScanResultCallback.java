/*
 * Receives results for PhoneMoveActivity's permission and QR-scan launchers and moves the pairing
 * flow forward. Permission results either resume pendingLoader or run the queued pendingAction,
 * after refreshing the permission card and category list. A scan result is parsed by
 * PeerStore.parse. A valid Peer is stored on the activity and saved, its name is shown, and the
 * screen moves to the SELECT step.
 */
package app.transfer;

import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Result handler. Action 0 is a permission result for pendingLoader, action 1 is a permission result
 * for pendingAction, and any other action is a QR scan result.
 */
public final class ScanResultCallback implements ActivityResultCallback {
    public final int action;

    public final PhoneMoveActivity activity;

    public ScanResultCallback(PhoneMoveActivity phonemoveactivity, int action) {
        this.action = action;
        this.activity = phonemoveactivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (action) {
        case 0: {
            Map grants = (Map) result;
            int classInit = PhoneMoveActivity.CLASS_INIT;
            x0.a_2.o("this$0", activity);
            x0.a_2.o("it", grants);
            // Continues with pendingLoader whatever the grant outcome.
            activity.continueAfterPermission(activity.pendingLoader);
            return;
        }
        case 1: {
            Map grants = (Map) result;
            int classInit = PhoneMoveActivity.CLASS_INIT;
            x0.a_2.o("this$0", activity);
            x0.a_2.o("result", grants);
            // pendingAction is read and cleared before anything runs, so a repeated result cannot
            // fire the same callback twice.
            var callback = activity.pendingAction;
            activity.pendingAction = null;
            // The permission card and categories are redrawn first, so they reflect the new grants
            // before the action proceeds.
            activity.updatePermissionCard();
            activity.renderCategories();
            // an empty result counts as not granted
            boolean allGranted = !grants.isEmpty();
            if (allGranted) {
                // Any denied entry makes the whole request count as not granted. For example, a
                // map with one true and one false value fails.
                for (Object granted : grants.values()) {
                    if (!(Boolean) granted) {
                        allGranted = false;
                        break;
                    }
                }
            }
            if (allGranted) {
                if (callback != null) callback.proceed();
            } else {
                // On denial, the activity's own missingPermissions check decides. If it still
                // reports gaps, they are shown and the action is dropped; otherwise the action
                // proceeds anyway.
                if (!activity.missingPermissions().isEmpty()) activity.showMissingPermissions(activity.missingPermissions());
                else if (callback != null) callback.proceed();
            }
            return;
        }
        default: {
            ScanIntentResult scanResult = (ScanIntentResult) result;
            int classInit = PhoneMoveActivity.CLASS_INIT;
            x0.a_2.o("this$0", activity);
            String text = scanResult.getContents();
            // A cancelled or blank scan is ignored without a message.
            if (text == null || StringsKt.isBlank(text)) return;
            // parse is static, yet a null peerStore still stops here with throw null before any
            // parsing.
            if (activity.peerStore == null) {
                x0.a_2.A0("peerManager");
                throw null;
            }
            var peer = PeerStore.parse(text);
            // Text lacking a scheme, a host or the t parameter yields null and an invalid-code
            // toast.
            if (peer == null) activity.toast("二维码无效，请扫蓝鲸速递的接收码");
            else {
                // The peer is kept on the activity and also saved to PeerStore.
                activity.peer = peer;
                var peerManager = activity.peerStore;
                if (peerManager == null) {
                    x0.a_2.A0("peerManager");
                    throw null;
                }
                peerManager.save(peer);
                TextView targetNameView = activity.tvTargetName;
                if (targetNameView == null) {
                    x0.a_2.A0("tvTargetName");
                    throw null;
                }
                targetNameView.setText("目标设备：" + peer.name);
                activity.showStep(TransferStep.SELECT);
                activity.renderCategories();
                activity.onPeerSelected();
            }
            return;
        }
        }
    }
}
