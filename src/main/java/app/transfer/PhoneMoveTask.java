/*
 * Runnable posted for PhoneMoveActivity with two behaviours. Mode 0 handles the case with nothing
 * to move: it stops the indeterminate progress, shows a toast and returns to the SELECT step. Any
 * other mode refreshes tvMoveCats with the text from categoryProgressText.
 */
package app.transfer;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovan.lantransfer.PhoneMoveActivity;

public final class PhoneMoveTask implements Runnable {
    public final int mode;
    public final PhoneMoveActivity activity;

    public PhoneMoveTask(PhoneMoveActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        PhoneMoveActivity activity = this.activity;
        switch (mode) {
            case 0: {
                x0.a_2.o("this$0", activity);
                ProgressBar pbMove = activity.pbMove;
                if (pbMove == null) {
                    x0.a_2.A0("pbMove");
                    throw null;
                }
                // Done before the toast and step change; a null pbMove throws before either of
                // them happens.
                pbMove.setIndeterminate(false);
                activity.toast("没有可搬家的数据");
                activity.showStep(TransferStep.SELECT);
                return;
            }
            default: {
                x0.a_2.o("this$0", activity);
                TextView tvMoveCats = activity.tvMoveCats;
                if (tvMoveCats == null) {
                    x0.a_2.A0("tvMoveCats");
                    throw null;
                }
                tvMoveCats.setText(PhoneMoveActivity.categoryProgressText(activity));
                return;
            }
        }
    }
}
