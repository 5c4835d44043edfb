/*
 * Switches PhoneMoveActivity to the finished step and fills in its summary from the counts, byte
 * total, duration and rate captured at construction. It writes views directly, so it has to run on
 * the UI thread. It clears the activity's per-category maps at the end, so any code that still
 * needs those maps must run before it.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import app.collect.Counter;
import app.support.KtRuntime;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.Locale;

public final class TransferDoneUpdate implements Runnable {
    public final PhoneMoveActivity activity;
    public final Counter failCount;
    public final Counter successCount;
    public final long totalBytes;
    public final double elapsedSeconds;
    public final double bytesPerSecond;
    public final Peer target;

    public TransferDoneUpdate(PhoneMoveActivity phoneMoveActivity, Counter successCount, Counter failCount, long totalBytes, double elapsedSeconds, double bytesPerSecond, Peer target) {
        this.activity = phoneMoveActivity;
        this.successCount = successCount;
        this.failCount = failCount;
        this.totalBytes = totalBytes;
        this.elapsedSeconds = elapsedSeconds;
        this.bytesPerSecond = bytesPerSecond;
        this.target = target;
    }

    @Override
    public final void run() {
        PhoneMoveActivity phoneMoveActivity = this.activity;
        KtRuntime.checkNotNullParameter("this$0", phoneMoveActivity);
        Counter success = this.successCount;
        KtRuntime.checkNotNullParameter("$success", success);
        Counter failed = this.failCount;
        KtRuntime.checkNotNullParameter("$failed", failed);
        Peer peer = this.target;
        KtRuntime.checkNotNullParameter("$target", peer);
        int requestCode = PhoneMoveActivity.REQUEST_CODE;
        // Pending gauge updates are removed first, so an already queued pollTask run cannot
        // overwrite the summary.
        phoneMoveActivity.mainHandler.removeCallbacks(phoneMoveActivity.pollTask);
        // The counters are read once here, so later changes to them do not reach the summary.
        int succeeded = success.value;
        int failedCount = failed.value;
        phoneMoveActivity.showStep(TransferStep.DONE);
        TextView titleView = phoneMoveActivity.tvDoneTitle;
        if (titleView == null) {
            KtRuntime.throwUninitializedPropertyAccessException("tvDoneTitle");
            throw null;
        }
        // Any failure at all switches to the partial-failure title. With 0 failures the plain
        // completion title is shown.
        titleView.setText(failedCount == 0 ? "搬家完成" : "搬家完成（部分失败）");
        TextView gaugeView = phoneMoveActivity.tvDoneGauge;
        if (gaugeView == null) {
            KtRuntime.throwUninitializedPropertyAccessException("tvDoneGauge");
            throw null;
        }
        long total = this.totalBytes;
        gaugeView.setText("已发送数据 " + PhoneMoveActivity.formatSize(total));
        TextView successLineView = phoneMoveActivity.tvDoneSuccessLine;
        if (successLineView == null) {
            KtRuntime.throwUninitializedPropertyAccessException("tvDoneSuccessLine");
            throw null;
        }
        successLineView.setText("搬家成功  " + succeeded + " 项     失败  " + failedCount + " 项");
        TextView detailView = phoneMoveActivity.tvDoneDetail;
        if (detailView == null) {
            KtRuntime.throwUninitializedPropertyAccessException("tvDoneDetail");
            throw null;
        }
        String targetLine = "目标设备：" + peer.name + '\n';
        String totalLine = "数据总量：" + PhoneMoveActivity.formatSize(total) + '\n';
        // The int cast drops the fraction, so 7.9 s shows as 7 seconds.
        String durationLine = "搬家耗时：" + (int) this.elapsedSeconds + " 秒\n";
        // Dividing by 1,000,000 gives decimal megabytes, so 12,500,000 B/s prints as 12.50.
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        String rate = String.format(Locale.US, "%.2f", this.bytesPerSecond / 1000000.0d);
        KtRuntime.checkNotNullExpressionValue("format(...)", rate);
        String rateLine = "平均速率：" + rate + " MB/s";
        // Four lines joined by newlines, with no newline after the rate line.
        String detail = targetLine + totalLine + durationLine + rateLine;
        KtRuntime.checkNotNullExpressionValue("toString(...)", detail);
        detailView.setText(detail);
        View contactsButton = phoneMoveActivity.btnDoneContacts;
        if (contactsButton == null) {
            KtRuntime.throwUninitializedPropertyAccessException("btnDoneContacts");
            throw null;
        }
        // GONE hides the button and frees its layout space. The APK button below gets the same.
        contactsButton.setVisibility(View.GONE);
        View apkButton = phoneMoveActivity.btnDoneApk;
        if (apkButton == null) {
            KtRuntime.throwUninitializedPropertyAccessException("btnDoneApk");
            throw null;
        }
        apkButton.setVisibility(View.GONE);
        // Both per-category maps are emptied once the summary is shown, so a later transfer starts
        // with no files listed and no progress.
        phoneMoveActivity.filesByCategory.clear();
        phoneMoveActivity.progressByCategory.clear();
    }
}
