package app.transfer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Three-argument callback that ignores its values and returns Unit.INSTANCE. The five constants differ
 * only in kind, which is never read here.
 */
public final class NoopCallback extends Lambda<Unit> implements Function3<Integer, Integer, String, Unit> {
    public static final NoopCallback ZERO = new NoopCallback(0);
    public static final NoopCallback ONE = new NoopCallback(1);
    public static final NoopCallback TWO = new NoopCallback(2);
    public static final NoopCallback THREE = new NoopCallback(3);
    public static final NoopCallback FOUR = new NoopCallback(4);
    public final int kind;

    public NoopCallback(int i) {
        super(3);
        this.kind = i;
    }

    @Override
    public final Unit invoke(Integer num, Integer num2, String str) {
        handle(num.intValue(), num2.intValue(), str);
        return Unit.INSTANCE;
    }

    public final void handle(int i, int i2, String str) {
        // Only the string is checked; both ints are unused.
        x0.a_2.o("<anonymous parameter 2>", str);
    }
}
