/*
 * Handles every click for the main screen through one listener type, where the integer action
 * fixed at construction picks the branch to run against the MainActivity's fields. The branches
 * show or hide the QR panel, toggle and delete a multi-selection of files, start or stop the
 * StationService, open the scanner, file picker or PhoneMoveActivity, or show the current pairing.
 * Each branch reads the activity's fields at click time, so every click sees the latest adapter,
 * peer store and service state rather than values captured when the listener was built.
 */
package app.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;
import com.velvovan.lantransfer.StationService;

import x0.a_2;

import androidx.activity.ServiceStatusRunnable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import kotlin.Result.Failure;
import kotlin.text.StringsKt;

/**
 * One instance is built per button, and the action value is the only thing that differs between
 * them.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * Values 0 to 6 have their own branches. Any other value, 7 included, falls through to the
     * default pairing dialog.
     */
    public final int action;
    public final MainActivity activity;

    public ClickHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each case ends in its own return, so exactly one branch runs per click.
        switch (action) {
            case 0:
                MainActivity activity = this.activity;
                a_2.o("this$0", activity);
                View qrBox = activity.qrBox;
                if (qrBox == null) {
                    a_2.A0("qrBox");
                    throw null;
                }
                // Visibility decides the direction. A visible panel is hidden and the toggle label
                // changes, while a hidden panel is shown and its URL text and image are refreshed.
                if (qrBox.getVisibility() == View.VISIBLE) {
                    View qrBox2 = activity.qrBox;
                    if (qrBox2 == null) {
                        a_2.A0("qrBox");
                        throw null;
                    }
                    qrBox2.setVisibility(View.GONE);
                    TextView toggle = activity.btnQrToggle;
                    if (toggle == null) {
                        a_2.A0("btnQrToggle");
                        throw null;
                    }
                    toggle.setText("\u663e\u793a\u4e8c\u7ef4\u7801");
                } else {
                    View qrBox3 = activity.qrBox;
                    if (qrBox3 == null) {
                        a_2.A0("qrBox");
                        throw null;
                    }
                    qrBox3.setVisibility(View.VISIBLE);
                    TextView toggle2 = activity.btnQrToggle;
                    if (toggle2 == null) {
                        a_2.A0("btnQrToggle");
                        throw null;
                    }
                    toggle2.setText("\u6536\u8d77\u4e8c\u7ef4\u7801");
                    StationService.Companion companion = StationService.Companion;
                    companion.getClass();
                    // The service URL is read again on every show. When it is blank,
                    // a URL built by ShareUrl is used instead.
                    String str = StationService.serverUrl;
                    if (StringsKt.isBlank(str)) {
                        str = ShareUrl.buildUrl(activity);
                    }
                    // lastText stops an unchanged URL from being written into tvMyUrl again. A
                    // second show with the same URL skips this block, but the image below is still
                    // rebuilt on every show with a non-blank URL.
                    if (!StringsKt.isBlank(str) && !a_2.e(str, activity.lastText)) {
                        activity.lastText = str;
                        TextView urlView = activity.tvMyUrl;
                        if (urlView == null) {
                            a_2.A0("tvUrl");
                            throw null;
                        }
                        urlView.setText(str);
                    }
                    // With a blank URL from both sources, the panel becomes visible but its text
                    // and image keep whatever they held before.
                    if (!StringsKt.isBlank(str)) {
                        ImageView imgView = activity.ivMyQr;
                        if (imgView == null) {
                            a_2.A0("ivQr");
                            throw null;
                        }
                        imgView.setImageBitmap(a_2.L(str));
                    }
                }
                return;
            case 1:
                MainActivity activity2 = this.activity;
                a_2.o("this$0", activity2);
                // With no files listed, only the toast appears and selection mode stays as it was.
                if (activity2.files.isEmpty()) {
                    activity2.showToast("\u8fd8\u6ca1\u6709\u6587\u4ef6\u53ef\u9009\u4e2d");
                } else {
                    FileListAdapter fileListAdapter = activity2.adapter;
                    if (fileListAdapter == null) {
                        a_2.A0("adapter");
                        throw null;
                    }
                    // Turning selection mode off clears selectedPaths, so turning it on again
                    // starts with nothing selected. notifyDataSetChanged redraws the rows before
                    // updateMultiSelectUi reads the new state.
                    boolean z = !fileListAdapter.selectionMode;
                    fileListAdapter.selectionMode = z;
                    if (!z) {
                        fileListAdapter.selectedPaths.clear();
                    }
                    fileListAdapter.notifyDataSetChanged();
                    activity2.updateMultiSelectUi();
                }
                return;
            case 2:
                MainActivity activity3 = this.activity;
                a_2.o("this$0", activity3);
                FileListAdapter fileListAdapter2 = activity3.adapter;
                if (fileListAdapter2 == null) {
                    a_2.A0("adapter");
                    throw null;
                }
                // Selected files are gathered by walking the adapter's files in order and matching
                // each absolute path against selectedPaths. Paths in selectedPaths with no
                // matching file are ignored.
                ArrayList arrayList = new ArrayList();
                for (Object obj : fileListAdapter2.files) {
                    if (fileListAdapter2.selectedPaths.contains(((File) obj).getAbsolutePath())) {
                        arrayList.add(obj);
                    }
                }
                if (arrayList.isEmpty()) {
                    activity3.showToast("\u5148\u52fe\u9009\u8981\u5220\u9664\u7684\u6587\u4ef6");
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity3);
                    alertDialogBuilder.setTitle("\u5220\u9664\u6587\u4ef6");
                    // The count in the message is the size of the matched list. For example, three
                    // matches produce a message containing 3.
                    alertDialogBuilder.setMessage("\u786e\u5b9a\u5220\u9664\u9009\u4e2d\u7684 " + arrayList.size() + " \u4e2a\u6587\u4ef6\uff1f");
                    // Deletion happens only through DeleteConfirmListener on the positive button.
                    // The null negative listener just dismisses the dialog and leaves the
                    // selection as is.
                    alertDialogBuilder.setPositiveButton("\u5220\u9664", new DeleteConfirmListener(arrayList, 1, activity3));
                    alertDialogBuilder.setNegativeButton("\u53d6\u6d88", null);
                    alertDialogBuilder.show();
                }
                return;
            case 3:
                MainActivity activity4 = this.activity;
                a_2.o("this$0", activity4);
                try {
                    StationService.Companion companion2 = StationService.Companion;
                    companion2.getClass();
                    // The static running flag decides between stopping and starting.
                    if (StationService.running) {
                        StationService stationService = StationService.instance;
                        // A running flag with no instance is repaired by resetting running, port
                        // and serverUrl directly. The next click then takes the start branch.
                        if (stationService == null) {
                            StationService.running = false;
                            StationService.port = 0;
                            StationService.serverUrl = "";
                        } else {
                            // Stop the running station; a failure here is swallowed
                            Object result;
                            try {
                                stationService.stopStation();
                                result = Boolean.TRUE;
                            } catch (Throwable e) {
                                result = a_2.F(e);
                            }
                            boolean failed = result instanceof Failure;
                        }
                        // This toast appears after either stop path, including when stopStation
                        // threw.
                        activity4.showToast("\u7aef\u53e3\u5df2\u5173\u95ed\uff0c\u522b\u4eba\u8fde\u4e0d\u4e0a\u672c\u673a");
                    } else {
                        Intent intent = new Intent(activity4, StationService.class);
                        // On API 26 and above, the start goes through startForegroundService instead of
                        // startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(activity4, intent);
                        } else {
                            activity4.startService(intent);
                        }
                        activity4.showToast("\u7aef\u53e3\u6b63\u5728\u6253\u5f00\u2026");
                    }
                } catch (Throwable th) {
                    String message = th.getMessage();
                    if (message == null) {
                        message = th.getClass().getSimpleName();
                    }
                    activity4.showToast("\u7aef\u53e3\u5207\u6362\u5931\u8d25\uff1a" + message);
                }
                // The status check is posted after every toggle, whether it succeeded or failed,
                // and runs 600 ms later on the activity's main handler.
                activity4.mainHandler.postDelayed(new ServiceStatusRunnable(activity4), 600L);
                return;
            case 4:
                MainActivity activity5 = this.activity;
                a_2.o("this$0", activity5);
                activity5.launchQrScanner();
                return;
            case 5:
                MainActivity activity6 = this.activity;
                a_2.o("this$0", activity6);
                PeerStore peerManager = activity6.peerManager;
                if (peerManager == null) {
                    a_2.A0("peerManager");
                    throw null;
                }
                // Sending needs a saved peer. When load returns null there is no pairing, so only
                // the toast is shown.
                if (peerManager.load() == null) {
                    activity6.showToast("\u8bf7\u5148\u626b\u63cf\u5bf9\u65b9\u4e8c\u7ef4\u7801\u914d\u5bf9");
                } else {
                    activity6.pickFileLauncher.launch(new String[]{"*/*"});
                }
                return;
            case 6:
                // Only a Context is needed here, because this branch just starts
                // PhoneMoveActivity.
                Context context = this.activity;
                a_2.o("this$0", context);
                Intent intent2 = new Intent(context, (Class<?>) PhoneMoveActivity.class);
                context.startActivity(intent2);
                return;
            default:
                MainActivity activity7 = this.activity;
                a_2.o("this$0", activity7);
                PeerStore peerManager2 = activity7.peerManager;
                if (peerManager2 == null) {
                    a_2.A0("peerManager");
                    throw null;
                }
                // The peer is loaded once, and its name and rootUrl fill the dialog.
                Peer currentPeer = peerManager2.load();
                if (currentPeer == null) {
                    activity7.showToast("\u8fd8\u6ca1\u6709\u914d\u5bf9\uff0c\u8bf7\u5148\u626b\u7801");
                } else {
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity7);
                    alertDialogBuilder2.setTitle("\u5df2\u914d\u5bf9\uff1a" + currentPeer.name);
                    alertDialogBuilder2.setMessage("\u5730\u5740\uff1a" + currentPeer.rootUrl);
                    // The two PeerDialogListener buttons differ only in their mode, 0 or 1.
                    alertDialogBuilder2.setPositiveButton("\u91cd\u65b0\u626b\u7801", new PeerDialogListener(activity7, 0));
                    alertDialogBuilder2.setNeutralButton("\u53d6\u6d88\u914d\u5bf9", new PeerDialogListener(activity7, 1));
                    // The null listener lets the close button only dismiss the dialog.
                    alertDialogBuilder2.setNegativeButton("\u5173\u95ed", null);
                    alertDialogBuilder2.show();
                }
                return;
        }
    }
}
