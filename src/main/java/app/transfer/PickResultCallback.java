package app.transfer;

import com.velvovan.lantransfer.PhoneMoveActivity;

/**
 * The action PhoneMoveActivity keeps while a permission request is open. Kind 0 restores the
 * received files in pendingFiles; any other kind opens the move notice whose button starts sending.
 */
public final class PickResultCallback {
    public final int kind;
    public final PhoneMoveActivity activity;

    public PickResultCallback(PhoneMoveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void proceed() {
        switch (kind) {
            case 0:
                activity.importReceivedFiles(activity.pendingFiles);
                return;
            default:
                activity.showTransferWarning();
                return;
        }
    }
}
