/*
 * Applies one migration progress step to MigrationActivity: it sets the activity's ProgressBar max
 * and position, then logs a line of the form prefix, progress/max, two spaces, label. All five
 * values are final fields set in the constructor, so each posted instance keeps the counters it
 * was built with, however many steps are queued. The kind only picks the log prefix and the name
 * in the null check.
 */
package app.transfer;

import android.widget.ProgressBar;

import app.support.RuntimeHelpers;

import com.velvovan.lantransfer.MigrationActivity;

/**
 * Sets the migration progress bar and appends a log line. It touches a ProgressBar, so Android
 * requires it to run on the UI thread. Kinds 0 and default share one log prefix, and kinds 1 and 2
 * share the other. Otherwise they differ only in the parameter name passed to the null check.
 */
public final class CopyProgressUpdater implements Runnable {
    /**
     * Total item count. A value of 0 is shown as 1 on the bar but printed as 0 in the log.
     */
    public final int max;
    /**
     * Item name printed after the counters; a null label makes run throw before anything is
     * changed.
     */
    public final String label;
    public final MigrationActivity activity;
    /**
     * Selects the branch in run. Any value other than 1 or 2 behaves like kind 0.
     */
    public final int kind;
    /**
     * Items done so far: the bar's position and the number before the slash in the log.
     */
    public final int progress;

    /**
     * Only stores the values; nothing is checked until run.
     */
    public CopyProgressUpdater(MigrationActivity activity, int max, int progress, String label, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.max = max;
        this.progress = progress;
        this.label = label;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int progress = this.progress;
        int max = this.max;
        String label = this.label;
        MigrationActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // These checks throw on a null activity or label before the bar is touched.
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                RuntimeHelpers.checkNotNullParameter("$name", label);
                // activity.progress must be set before this runs; otherwise throwUninitialized
                // throws.
                ProgressBar progress2 = activity.progress;
                if (progress2 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                // The bar's max is raised to at least 1, so it never gets a max of 0. The log line
                // still prints the raw values, for example "0/0".
                progress2.setMax(Math.max(max, 1));
                // The field is read and checked again before setProgress, so each of the two bar
                // updates has its own uninitialized check.
                ProgressBar progress3 = activity.progress;
                if (progress3 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                // Progress is not clamped here; for example, progress 5 with max 3 is passed as
                // is, and ProgressBar limits it to its own max.
                progress3.setProgress(progress);
                // Example: progress 2, max 5 and label a.jpg give the prefix, then "2/5", two
                // spaces and "a.jpg". Concatenation runs left to right after a String, so the '/'
                // char is appended as text, not added as a number.
                activity.showLog("\u590d\u5236\u4e2d " + progress + '/' + max + "  " + label);
                return;
            }
            case 1: {
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                RuntimeHelpers.checkNotNullParameter("$label", label);
                ProgressBar progress4 = activity.progress;
                if (progress4 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress4.setMax(Math.max(max, 1));
                ProgressBar progress5 = activity.progress;
                if (progress5 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress5.setProgress(progress);
                activity.showLog("\u5bfc\u51fa\u4e2d " + progress + '/' + max + "  " + label);
                return;
            }
            case 2: {
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                RuntimeHelpers.checkNotNullParameter("$name", label);
                ProgressBar progress6 = activity.progress;
                if (progress6 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress6.setMax(Math.max(max, 1));
                ProgressBar progress7 = activity.progress;
                if (progress7 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress7.setProgress(progress);
                activity.showLog("\u5bfc\u51fa\u4e2d " + progress + '/' + max + "  " + label);
                return;
            }
            // Kinds such as 3 or -1 land here and give the same bar and log line as kind 0.
            default: {
                RuntimeHelpers.checkNotNullParameter("this$0", activity);
                RuntimeHelpers.checkNotNullParameter("$name", label);
                ProgressBar progress8 = activity.progress;
                if (progress8 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress8.setMax(Math.max(max, 1));
                ProgressBar progress9 = activity.progress;
                if (progress9 == null) {
                    RuntimeHelpers.throwUninitialized("progress");
                    throw null;
                }
                progress9.setProgress(progress);
                activity.showLog("\u590d\u5236\u4e2d " + progress + '/' + max + "  " + label);
                return;
            }
        }
    }
}
