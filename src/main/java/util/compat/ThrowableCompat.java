/*
 * Finds Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and keeps it
 * in a static field. If no public method has that name and a single Throwable parameter, the field
 * stays null.
 */
package util.compat;

import java.lang.reflect.Method;

import support.KotlinHelpers;

public abstract class ThrowableCompat {
    // Throwable.addSuppressed(Throwable) looked up by reflection; null when the runtime lacks it
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        KotlinHelpers.checkNotNull(methods);
        int length = methods.length;
        int i = 0;
        Method method;
        // method is reset to null at the top of each pass, so it is non-null only when the loop
        // breaks on a match.
        while (true) {
            method = null;
            if (i >= length) break;
            Method candidate = methods[i];
            if (KotlinHelpers.areEqual(candidate.getName(), "addSuppressed")) {
                Class[] parameterTypes = candidate.getParameterTypes();
                KotlinHelpers.checkExpressionNotNull("getParameterTypes(...)", parameterTypes);
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (KotlinHelpers.areEqual(parameterType, Throwable.class)) {
                    method = candidate;
                    break;
                }
            }
            ++i;
        }
        addSuppressedMethod = method;
        length = methods.length;
        i = 0;
        while (i < length) {
            if (KotlinHelpers.areEqual(methods[i].getName(), "getSuppressed")) break;
            ++i;
        }
    }
}
