/*
 * Shows app-install progress from (i, i2, name) calls on one of two screens, chosen by the kind
 * given to the constructor. Kind 0 hands the values to MigrationActivity's main handler and does
 * not touch views itself; other kinds write the text straight into PhoneMoveActivity's detail
 * view. invoke only unboxes the arguments and forwards them to reportProgress, returning Unit so
 * the object can serve as a Kotlin three-argument function.
 */
package app.transfer;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovan.lantransfer.MigrationActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;
import com.velvovan.lantransfer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

// 安装进度回调:0 = MigrationActivity(投递到主线程),其它 = PhoneMoveActivity(直接更新详情文字)
public final class InstallProgressCallback extends Lambda<Unit> implements Function3<Integer, Integer, String, Unit> {

        /**
         * The activity is cast according to kind only in reportProgress, so a mismatched pair
         * fails on the first progress call.
         */
        public InstallProgressCallback(AppCompatActivity activity, int i) {
            super(3);
            this.kind = i;
            this.activity = activity;
        }

        @Override
        public final Unit invoke(Integer num, Integer num2, String str) {
            // Both branches do the same work. Unboxing throws NullPointerException if either
            // Integer is null.
            switch (kind) {
                case 0: {
                    reportProgress(num.intValue(), num2.intValue(), str);
                    Unit unit = Unit.INSTANCE;

                    return unit;
                }
                default: {
                    reportProgress(num.intValue(), num2.intValue(), str);

                    Unit unit2 = Unit.INSTANCE;

                    return unit2;
                }
            }
        }

        public final void reportProgress(int i, int i2, String str) {
            switch (kind) {
                case 0: {
                    x0.a_2.o("name", str);
                    MigrationActivity migrationActivity = (MigrationActivity) activity;
                    // The ints go to CopyProgressUpdater as (i2, i), the reverse of this
                    // method's order.
                    migrationActivity.mainHandler.post(new CopyProgressUpdater(migrationActivity, i2, i, str, 0));
                    break;
                }
                default: {
                    x0.a_2.o("name", str);
                    PhoneMoveActivity phoneMoveActivity = (PhoneMoveActivity) activity;
                    // This branch sets the text directly, so it must be called on the UI thread.
                    // An unset tvDoneDetail throws instead of skipping the update.
                    TextView textView = phoneMoveActivity.tvDoneDetail;
                    if (textView == null) {
                        x0.a_2.A0("tvDoneDetail");
                        throw null;
                    }
                    // The name is shown without its last .apk suffix, so app.apk becomes app and
                    // base.apk.apk becomes base.apk. A name without .apk is passed as the fallback
                    // and is shown unchanged. i and i2 fill the format in that order.
                    textView.setText(phoneMoveActivity.getString(R.string.move_installing, Integer.valueOf(i), Integer.valueOf(i2), StringsKt.substringBeforeLast(str, ".apk", str)));
                    break;
                }
            }
        }

        public final int kind;
        public final AppCompatActivity activity;
    }
