package app.transfer;

import com.velvovan.lantransfer.PhoneMoveActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Turns progress for the current part into an overall byte count. total is ignored. With baseBytes
 * 40,000,000 and current 1,500, sentBytes becomes 40,001,500.
 */
public final class ProgressLambda extends Lambda implements Function2 {
    public final PhoneMoveActivity activity;
    public final long baseBytes;

    public ProgressLambda(PhoneMoveActivity phoneMoveActivity, long baseBytes) {
        super(2);
        this.activity = phoneMoveActivity;
        this.baseBytes = baseBytes;
    }

    @Override
    public final Object invoke(Object current, Object total) {
        long sent = ((Number) current).longValue();
        ((Number) total).longValue();
        // The value is set, not added, so repeated callbacks overwrite each other and are never
        // summed.
        this.activity.sentBytes.set(this.baseBytes + sent);
        return Unit.INSTANCE;
    }
}
