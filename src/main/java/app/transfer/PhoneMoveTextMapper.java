/*
 * A Function1 whose behaviour PhoneMoveActivity fixes by the kind given at construction. In every
 * kind the argument is cast to String, so any other type throws ClassCastException. Kind 0 uses
 * the activity's main handler to forward a message. Kind 1 and every higher kind translate a
 * permission name into the text the activity shows for it.
 */
package app.transfer;

import com.velvovan.lantransfer.PhoneMoveActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PhoneMoveTextMapper extends Lambda implements Function1 {
    public final int kind;
    public final PhoneMoveActivity activity;

    public PhoneMoveTextMapper(PhoneMoveActivity phoneMoveActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = phoneMoveActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        int i = this.kind;
        PhoneMoveActivity phoneMoveActivity = this.activity;
        // Kind 0 posts the string to the UI thread and returns at once. Every other kind returns
        // the label from permissionLabel.
        switch (i) {
            case 0:
                // Hands the message to the UI thread
                String it = (String) obj;
                // The activity and the message go to TaskRunnable with selector 9. invoke returns
                // Unit without waiting for that task to run.
                phoneMoveActivity.mainHandler.post(new androidx.activity.TaskRunnable(phoneMoveActivity, 9, it));
                return Unit.INSTANCE;
            case 1:
                String it2 = (String) obj;
                // The inner switch tests the same kind again, and both of its branches make the
                // same permissionLabel call, so kind 1 and the default give identical labels.
                switch (i) {
                    case 1:
                        str = PhoneMoveActivity.permissionLabel(phoneMoveActivity, it2);
                        break;
                    default:
                        str = PhoneMoveActivity.permissionLabel(phoneMoveActivity, it2);
                        break;
                }
                return str;
            default:
                String it3 = (String) obj;
                switch (i) {
                    case 1:
                        str = PhoneMoveActivity.permissionLabel(phoneMoveActivity, it3);
                        break;
                    default:
                        str = PhoneMoveActivity.permissionLabel(phoneMoveActivity, it3);
                        break;
                }
                return str;
        }
    }
}
