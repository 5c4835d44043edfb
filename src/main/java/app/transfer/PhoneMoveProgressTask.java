/*
 * Kotlin two-argument function object that serves two screens, chosen by mode. Modes 0, 1 and 2
 * read the arguments as (position, selected) and set that row's selection in a MigrationActivity
 * adapter: apps, audio and media in that order. Any other mode reads them as (done, total) for a
 * PhoneMoveActivity. It reports the install tally, shows the manual-install button and tears down
 * the activity's ApkInstaller. The activity is cast to the type each mode expects, so a mismatched
 * pair fails with ClassCastException.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovan.lantransfer.MigrationActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PhoneMoveProgressTask extends Lambda implements Function2 {
    public final int mode;
    /**
     * Typed as AppCompatActivity because modes 0 to 2 cast it to MigrationActivity and other modes
     * to PhoneMoveActivity.
     */
    public final AppCompatActivity activity;

    public PhoneMoveProgressTask(AppCompatActivity activity, int mode) {
        // Arity 2 matches the Function2 interface.
        super(2);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                // p1 may be any Number; p2 is unboxed, so it must be a non-null Boolean.
                setChecked(((Number) p1).intValue(), (Boolean) p2);
                return unit;
            case 1:
                setChecked(((Number) p1).intValue(), (Boolean) p2);
                return unit;
            case 2:
                setChecked(((Number) p1).intValue(), (Boolean) p2);
                return unit;
            default: {
                // 应用安装进度 (done, total)
                int done = ((Number) p1).intValue();
                // For example, done 3 and total 5 show 应用安装：3/5 个完成 followed by the manual-install
                // note.
                int total = ((Number) p2).intValue();
                PhoneMoveActivity activity = (PhoneMoveActivity) this.activity;
                TextView tvDoneDetail = activity.tvDoneDetail;
                if (tvDoneDetail == null) {
                    x0.a_2.A0("tvDoneDetail");
                    throw null;
                }
                tvDoneDetail.setText("应用安装：" + done + "/" + total + " 个完成（其余可点「安装应用」手动装）");
                View btnDoneApk = activity.btnDoneApk;
                if (btnDoneApk == null) {
                    x0.a_2.A0("btnDoneApk");
                    throw null;
                }
                // The manual-install button appears once automatic installing ends.
                btnDoneApk.setVisibility(View.VISIBLE);
                ApkInstaller installController = activity.apkInstaller;
                if (installController != null) {
                    // unregisterReceiver throws if the receiver is not registered; the throwable
                    // goes to x0.a_2.F, so busy and the activity's reference are still reset.
                    try {
                        installController.context.unregisterReceiver(installController.resultReceiver);
                    } catch (Throwable th) {
                        x0.a_2.F(th);
                    }
                    installController.busy = false;
                }
                // Cleared even when no installer was set.
                activity.apkInstaller = null;
                return unit;
            }
        }
    }

    /**
     * The app and audio adapters handle the change in setSelected, while the media branch updates
     * the item and notifies the adapter itself.
     */
    public final void setChecked(int position, boolean fg) {
        int mode = this.mode;
        AppCompatActivity activity = this.activity;
        switch (mode) {
            case 0: {
                SelectableAdapter appAdapter = ((MigrationActivity) activity).appAdapter;
                if (appAdapter == null) {
                    x0.a_2.A0("appAdapter");
                    throw null;
                }
                appAdapter.setSelected(position, fg);
                return;
            }
            case 1: {
                SelectableAdapter audioAdapter = ((MigrationActivity) activity).audioAdapter;
                if (audioAdapter == null) {
                    x0.a_2.A0("audioAdapter");
                    throw null;
                }
                audioAdapter.setSelected(position, fg);
                return;
            }
            default: {
                MediaAdapter mediaAdapter = ((MigrationActivity) activity).mediaAdapter;
                if (mediaAdapter == null) {
                    x0.a_2.A0("mediaAdapter");
                    throw null;
                }
                // getOrNull yields null for an out-of-range position, for example 7 in a 5-item
                // list, which leaves everything unchanged; the item is only touched when its flag
                // actually differs, so repeated calls send no extra notifications.
                MediaItem orNull = (MediaItem) CollectionsKt.getOrNull(mediaAdapter.items, position);
                if (orNull != null && orNull.selected != fg) {
                    orNull.selected = fg;
                    mediaAdapter.notifyItemChanged(position);
                    mediaAdapter.onSelectionChanged.invoke();
                }
                return;
            }
        }
    }
}
