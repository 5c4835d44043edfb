/*
 * Runnable that switches the phone-move progress display from indeterminate to a determinate start
 * at 0.00 % and shows the file count with the formatted total size. For example, 12 files give 共
 * 12 个文件 · followed by formatSize(totalBytes). Views are checked in the order pbMove,
 * tvMovePercent, tvMoveCur; a null one reports its name to x0.a_2.A0 and throws, after the earlier
 * views have already changed.
 */
package app.transfer;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.ArrayList;
import java.util.List;

public final class PhoneMoveStartTask implements Runnable {
    public final PhoneMoveActivity activity;
    public final List files;
    public final long totalBytes;

    /**
     * files is stored as given and is read only for its size when the task runs.
     */
    public PhoneMoveStartTask(PhoneMoveActivity activity, ArrayList files, long totalBytes) {
        this.activity = activity;
        this.files = files;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        PhoneMoveActivity activity = this.activity;
        x0.a_2.o("this$0", activity);
        List list = this.files;
        x0.a_2.o("$files", list);
        ProgressBar progressBar = activity.pbMove;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            TextView textView = activity.tvMovePercent;
            if (textView != null) {
                textView.setText("0.00 %");
                TextView textView2 = activity.tvMoveCur;
                if (textView2 != null) {
                    textView2.setText("共 " + list.size() + " 个文件 · " + PhoneMoveActivity.formatSize(totalBytes));
                } else {
                    x0.a_2.A0("tvMoveCur");
                    throw null;
                }
            } else {
                x0.a_2.A0("tvMovePercent");
                throw null;
            }
        } else {
            x0.a_2.A0("pbMove");
            throw null;
        }
    }
}
