/*
 * Two-argument Kotlin function, shared as INSTANCE, that reads both arguments as longs and returns
 * Unit; arguments that are not Numbers make the casts throw.
 */
package app.transfer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class NoopLongPairAction extends Lambda implements Function2 {
    public static final NoopLongPairAction INSTANCE = new NoopLongPairAction(2);

    public NoopLongPairAction(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj).longValue();
        ((Number) obj2).longValue();
        return Unit.INSTANCE;
    }
}
