/*
 * Routes a dialog button press on MainActivity to one of two outcomes fixed when the listener is
 * built: relaunching the QR scanner, or wiping the saved peer and showing the no-peer status. The
 * button index passed to onClick is ignored, so each instance stands for a single button.
 */
package app.transfer;

import android.content.DialogInterface;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.R;

/** Click handler for MainActivity's peer dialogs. */
public final class PeerDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int action; // 0, 2 = scan again; other = forget the saved peer

    public PeerDialogListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity a = activity;
        switch (action) {
            case 0:
                a.launchQrScanner();
                break;
            case 1:
                // Clears every key in the peer preferences, not one entry, and then resets the
                // status label so it matches the emptied store.
                a.peerManager.prefs.edit().clear().apply();
                a.setPeerStatus(ConnectState.NONE, a.getString(R.string.peer_none));
                break;
            case 2:
                a.launchQrScanner();
                break;
            default:
                a.peerManager.prefs.edit().clear().apply();
                a.setPeerStatus(ConnectState.NONE, a.getString(R.string.peer_none));
                break;
        }
    }
}
