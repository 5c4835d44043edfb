/*
 * Handles dialog button clicks on the PhoneMoveActivity screen, with the action code choosing the
 * branch. Action 0 starts sending to the current peer. It resets the transfer counters, shows the
 * progress step in a preparing state, posts pollTask to mainHandler and hands a TransferWorker to
 * a background runner. Any other code opens the app's system settings page and tells the user what
 * to change there.
 */
package app.transfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovan.lantransfer.PhoneMoveActivity;

public final class PhoneMoveDialogListener implements DialogInterface.OnClickListener {

    /** 点击回调所属的页面，由 {@link #action} 决定执行哪个动作 */
    public final PhoneMoveActivity activity;

    /**
     * 决定 onClick 里走哪段逻辑
     */
    public final int action;

    public PhoneMoveDialogListener(PhoneMoveActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        switch (action) {

            case 0: {
                x0.a_2.o("this$0", activity);
                Peer peer = activity.peer;
                // With no peer, this branch returns without starting anything.
                if (peer != null) {
                    // 重置本次传输的状态
                    activity.cancelled = false;
                    // The counters restart at zero so that the progress and speed for this run
                    // include no bytes from an earlier one.
                    activity.totalBytes = 0L;
                    activity.sentBytes.set(0L);
                    activity.startMs = System.currentTimeMillis();
                    activity.lastSpeedBytes = 0L;
                    activity.lastSpeedMs = 0L;
                    activity.speedBytesPerSec = 0.0;
                    // 切到进度页
                    activity.showStep(TransferStep.PROGRESS);
                    // 把进度条/标题切成「正在发送」
                    TextView progressTitle = activity.tvProgressTitle;
                    // These views must already be set on the activity. If one is still null, the
                    // branch ends with a thrown exception before the worker is started.
                    if (progressTitle == null) {
                        x0.a_2.A0("tvProgressTitle");
                        throw null;
                    }
                    progressTitle.setText("正在发送");
                    ProgressBar pb = activity.pbMove;
                    if (pb == null) {
                        x0.a_2.A0("pbMove");
                        throw null;
                    }
                    // The bar shows no value at this point, while totalBytes is still 0.
                    pb.setIndeterminate(true);
                    TextView percent = activity.tvMovePercent;
                    if (percent == null) {
                        x0.a_2.A0("tvMovePercent");
                        throw null;
                    }
                    percent.setText("整理中…");
                    TextView speed = activity.tvMoveSpeed;
                    if (speed == null) {
                        x0.a_2.A0("tvMoveSpeed");
                        throw null;
                    }
                    speed.setText("正在整理数据，马上开始传输");
                    TextView cur = activity.tvMoveCur;
                    if (cur == null) {
                        x0.a_2.A0("tvMoveCur");
                        throw null;
                    }
                    cur.setText("准备中…");
                    TextView cats = activity.tvMoveCats;
                    if (cats == null) {
                        x0.a_2.A0("tvMoveCats");
                        throw null;
                    }
                    cats.setText("");
                    // 重置速度统计并开始定时刷新进度
                    activity.lastSpeedMs = 0L;
                    activity.lastSpeedBytes = 0L;
                    // pollTask is queued before the worker is handed off, so polling is already
                    // scheduled when sending begins.
                    activity.mainHandler.post(activity.pollTask);
                    // 在后台线程开始发送
                    x0.a_2.w0(null, new TransferWorker(activity, peer, 1), 31);
                }
                return;
            }

            default: {
                // 打开本应用的系统设置页
                x0.a_2.o("this$0", activity);
                try {
                    // Builds a package: URI for this app, which the details-settings action needs
                    // in order to open this app's own page.
                    Uri data = Uri.fromParts("package", activity.getPackageName(), null);
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", data));
                } catch (Throwable ignored) {
                    x0.a_2.F(ignored);
                }
                activity.toast("打开后请把权限逐个设为允许，再回来点一键授权");
                return;
            }
        }
    }

}
