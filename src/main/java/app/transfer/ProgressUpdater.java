/*
 * Reports the progress of sending one file in a MigrationActivity batch. It captures the file
 * list, the file's zero-based index and the file itself, then on run sets the progress bar's
 * maximum to the list size and its progress to a one-based position, and logs that position with
 * the file name. For example, index 0 in a list of 4 sets the progress to 1 and logs 1/4.
 */
package app.transfer;

import android.widget.ProgressBar;

import com.velvovan.lantransfer.MigrationActivity;

import x0.a_2;

import java.io.File;
import java.util.List;

public final class ProgressUpdater implements Runnable {
    public final File file;
    public final List files;
    public final int index;
    public final MigrationActivity activity;

    public ProgressUpdater(MigrationActivity migrationActivity, List list, int i, File file) {
        this.activity = migrationActivity;
        this.files = list;
        this.index = i;
        this.file = file;
    }

    @Override
    public final void run() {
        MigrationActivity migrationActivity = this.activity;
        a_2.o("this$0", migrationActivity);
        List list = this.files;
        a_2.o("$files", list);
        ProgressBar progressBar = migrationActivity.progress;
        if (progressBar != null) {
            progressBar.setMax(list.size());
            ProgressBar progressBar2 = migrationActivity.progress;
            if (progressBar2 != null) {
                // Adding 1 makes the last file fill the bar, since index size-1 gives progress
                // equal to the maximum.
                int i2 = this.index + 1;
                progressBar2.setProgress(i2);
                migrationActivity.showLog("\u53d1\u9001 " + i2 + '/' + list.size() + "  " + this.file.getName());
                return;
            }
            a_2.A0("progress");
            throw null;
        }
        a_2.A0("progress");
        throw null;
    }
}
