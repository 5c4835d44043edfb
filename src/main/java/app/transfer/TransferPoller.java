/*
 * Runs one of three repeating jobs on PhoneMoveActivity's main handler, chosen by the mode fixed
 * at construction, and each job reposts itself to keep going. The speed ticker turns the byte
 * counters into a percentage, a rate and a time-left estimate. The QR job keeps the shown share
 * address current while the QR step is visible. The receive poller watches the station directory
 * for a plan file and the files that follow it. All three read and write the activity's fields
 * directly, and the poller seeds totalBytes and the speed baseline before posting the activity's
 * pollTask.
 */
package app.transfer;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import app.support.KtHelpers;
import com.velvovan.lantransfer.PhoneMoveActivity;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/** Periodic tasks of PhoneMoveActivity: speed ticker, QR refresher and receive poller. */
public final class TransferPoller implements Runnable {
    public final PhoneMoveActivity activity;
    public final int mode; // 0 = moveSpeedTicker, 1 = qrRefresher, other = recvProgressPoller

    public TransferPoller(PhoneMoveActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: moveSpeedTicker(); break;
            case 1: qrRefresher(); break;
            default: recvProgressPoller(); break;
        }
    }

    private void moveSpeedTicker() {
        long now = System.currentTimeMillis();
        // Takes the larger of the two counters, so the same ticker serves sending and receiving;
        // the receive poller sets both to the same value.
        long cur = Math.max(activity.sentBytes.get(), activity.receivedBytes.get());
        // After a reset (lastSpeedMs 0), the first tick only records a baseline, and the rate
        // keeps its old value until 500 ms have passed.
        if (activity.lastSpeedMs == 0L) { activity.lastSpeedMs = now; activity.lastSpeedBytes = cur; }
        long dt = now - activity.lastSpeedMs;
        if (dt >= 500) {
            // For example, 5,000,000 more bytes over 500 ms gives 10,000,000 B/s, which is shown
            // as 10.00 MB/s.
            activity.speedBytesPerSec = (cur - activity.lastSpeedBytes) * 1000.0 / dt;
            activity.lastSpeedBytes = cur; activity.lastSpeedMs = now;
        }
        double pct = activity.totalBytes > 0 ? (double) cur / activity.totalBytes * 100.0 : 0.0;
        // only the shown text is clamped; the progress bar uses the raw value
        double shown = pct < 0 ? 0 : pct > 100 ? 100 : pct;
        activity.tvMovePercent.setText(String.format(Locale.US, "%.2f %%", shown));
        if (!activity.pbMove.isIndeterminate()) activity.pbMove.setProgress(KtHelpers.coerceAtMost((int) pct, 100));
        // The estimate is computed only above 1000 B/s with bytes still left, and -1 hides the
        // suffix. For example, 120,000,000 bytes left at 10,000,000 B/s gives 12, shown as 0 分 12
        // 秒.
        int remain = (activity.speedBytesPerSec > 1000 && activity.totalBytes > cur)
                ? (int) ((activity.totalBytes - cur) / activity.speedBytesPerSec) : -1;
        activity.tvMoveSpeed.setText("高速："
                + String.format(Locale.US, "%.2f", activity.speedBytesPerSec / 1e6) + " MB/s"
                + (remain > 0 ? " · 预计剩余 " + (remain / 60) + " 分 " + (remain % 60) + " 秒" : ""));
        // The ticker reposts without condition, so it stops only through removeCallbacks, as the
        // receive poller does with pollTask.
        activity.mainHandler.postDelayed(this, 500);
    }

    /**
     * The job reposts only while stepQr is visible, so once that step is hidden the loop ends and
     * must be posted again to restart.
     */
    private void qrRefresher() {
        if (activity.stepQr.getVisibility() == View.VISIBLE) {
            String url = ShareUrl.buildUrl(activity);
            // The QR bitmap is rebuilt only when the address changes, not on every 1.5 s tick.
            if (!StringsKt.isBlank(url) && !url.equals(activity.shownUrl)) {
                activity.shownUrl = url;
                activity.tvMoveUrl.setText(url);
                activity.ivMoveQr.setImageBitmap(KtHelpers.qrBitmap(url));
            } else if (StringsKt.isBlank(url)) {
                activity.tvMoveUrl.setText("未检测到网络：先打开 WiFi 或热点");
                // Forgets the shown address, so the same address coming back is shown again.
                activity.shownUrl = "";
            }
            activity.mainHandler.postDelayed(this, 1500);
        }
    }

    private void recvProgressPoller() {
        boolean waiting = activity.stepQr.getVisibility() == View.VISIBLE;
        // The poller keeps going while the QR step shows, or while the progress step shows with no
        // send job. Otherwise it returns without reposting, which ends the loop.
        if (!waiting && (activity.stepProgress.getVisibility() != View.VISIBLE || activity.sendJob != null)) return;
        File station = activity.manager.stationDir();
        File plan = latestPlanFile(station);
        if (plan == null) { activity.mainHandler.postDelayed(this, 800); return; }  // no plan yet — keep polling regardless
        // A plan older than one minute before the activity opened is treated as left over and
        // ignored.
        if (plan.lastModified() < activity.openedAt - 60_000) { activity.mainHandler.postDelayed(this, 800); return; }  // stale plan — keep polling regardless
        JSONObject mj;
        try {
            // A plan that cannot be read or parsed, for example one still being written, is
            // retried after 800 ms.
            mj = new JSONObject(KtHelpers.readText(plan, Charsets.UTF_8));
        } catch (Throwable ignored) {
            mj = null;
        }
        if (mj == null) { activity.mainHandler.postDelayed(this, 800); return; }
        long total = mj.optLong("total", 0);
        if (total <= 0) { activity.mainHandler.postDelayed(this, 800); return; }
        // totalBytes <= 0 marks the first valid plan, so this block runs once: it switches to the
        // progress step and zeroes the speed baseline.
        if (activity.totalBytes <= 0) {
            activity.totalBytes = total;
            activity.receivedCount = mj.optInt("count", 0);
            activity.peerName = mj.optString("name", "对方设备");
            activity.currentStatsJson = mj.optJSONArray("cats");
            activity.lastPollMs = plan.lastModified();  // 记收发开始时刻
            activity.shownUrl = "";
            activity.showStep(TransferStep.PROGRESS);  // 把「二维码 / 本机地址」整理成传输进度
            activity.tvProgressTitle.setText("正在接收"); activity.tvDoneTitle.setText("接收完成");
            activity.pbMove.setIndeterminate(false);
            activity.lastSpeedMs = 0L; activity.lastSpeedBytes = 0L;
            activity.mainHandler.post(activity.pollTask);  // 进度指标
            activity.tvMoveCats.setText(activity.statsProgressText(0));
        }
        List<File> arrived;
        File[] listed = station.listFiles();
        if (listed != null) {
            arrived = new ArrayList<>();
            for (File f : listed) {
                if (!f.isFile() || StringsKt.contains(f.getName(), "_plan_", false)) continue;
                // A file counts only if it is not a plan file and was modified at or after the
                // plan's timestamp.
                if (f.lastModified() >= plan.lastModified()) arrived.add(f);   // only files received for this plan
            }
        } else {
            arrived = Collections.emptyList();
        }
        long recv = 0; for (File f : arrived) recv += f.length();
        // Setting both counters makes the ticker's max() show exactly this received total.
        activity.receivedBytes.set(recv); activity.sentBytes.set(recv);
        long t = System.currentTimeMillis();
        if (recv > activity.lastReceivedBytes) { activity.lastReceivedBytes = recv; activity.lastReceivedMs = t; }
        activity.tvMoveCats.setText(activity.statsProgressText(recv));   // 收齐类别数据的进度
        boolean complete = recv >= total;
        // A stall means some bytes arrived but the total has not grown for more than 3 s. It also
        // ends the transfer, so a partial receive still reaches DONE.
        boolean stalled = activity.lastReceivedMs > 0 && t - activity.lastReceivedMs > 3000 && recv > 0;
        if (complete || stalled) {
            activity.mainHandler.removeCallbacks(activity.pollTask);
            long s = plan.lastModified();  // transfer start = when plan was received
            activity.showStep(TransferStep.DONE);
            // The duration is floored at 1 s to avoid dividing by zero. For example, 50,000,000
            // bytes in 0.4 s reports 50.00 MB/s.
            double secs = Math.max(1, (System.currentTimeMillis() - s) / 1000.0); double rate = recv / secs;
            activity.tvDoneTitle.setText("搬家完成");
            activity.tvDoneGauge.setText("已接收并恢复数据 " + PhoneMoveActivity.formatSize(recv));
            activity.tvDoneSuccessLine.setText("搬家成功  " + arrived.size() + " 项     失败  "
                    + Math.max(0, activity.receivedCount - arrived.size()) + " 项");
            activity.tvDoneDetail.setText(new StringBuilder().append("数据来源：").append(activity.peerName).append("\n")
                    .append("数据总量：").append(PhoneMoveActivity.formatSize(total)).append("\n")
                    .append("搬家耗时：").append((int) secs).append(" 秒\n")
                    .append("平均速率：").append(String.format(Locale.US, "%.2f", rate / 1e6)).append(" MB/s\n")
                    .append("正在自动恢复：通讯录、相册、应用…").toString());
            activity.btnDoneContacts.setVisibility(View.GONE);
            activity.btnDoneApk.setVisibility(View.GONE);
            // Later ticks reach this block again because the poller reposts after completion, so
            // only the restoring flag decides whether import starts again.
            if (!activity.restoring) {
                List<String> ungranted = new ArrayList<>();
                if (KtHelpers.checkPermission(activity, "android.permission.WRITE_CONTACTS")
                        != PackageManager.PERMISSION_GRANTED)
                    ungranted.add("android.permission.WRITE_CONTACTS");
                // The storage write permission is requested only on API 28 (P) and below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        && KtHelpers.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED)
                    ungranted.add("android.permission.WRITE_EXTERNAL_STORAGE");
                if (!ungranted.isEmpty()) {
                    // The files and a callback are parked on the activity so the permission result
                    // can continue the import.
                    activity.pendingFiles = arrived;
                    activity.pendingAction = new PickResultCallback(activity, 0);
                    activity.permissionLauncher.launch(ungranted.toArray(new String[0]));
                } else activity.importReceivedFiles(arrived);
            }
        }
        // The poller reposts even after DONE and stops only when the visibility check above fails.
        activity.mainHandler.postDelayed(this, 800);
    }

    /**
     * Returns the newest file whose name contains "_plan_", or null when the directory cannot be
     * listed or holds no plan; on equal timestamps the file listed first wins.
     */
    static File latestPlanFile(File station) {
        File best = null;
        File[] files = station.listFiles();
        if (files == null) return null;
        for (File f : files) {
            if (!f.isFile() || !StringsKt.contains(f.getName(), "_plan_", false)) continue;
            if (best == null || f.lastModified() > best.lastModified()) best = f;
        }
        return best;
    }
}
