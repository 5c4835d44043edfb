package app.transfer;

import app.collect.LambdaBase;
import app.functions.ProgressCallback;

import kotlin.Unit;

import com.velvovan.lantransfer.PhoneMoveActivity;

/**
 * Turns progress for the current part into an overall byte count. total is ignored. With baseBytes
 * 40,000,000 and current 1,500, sentBytes becomes 40,001,500.
 */
public final class ProgressLambda extends LambdaBase implements ProgressCallback {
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
