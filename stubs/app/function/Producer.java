// Readable name of kotlin.jvm.functions.Function0: the same thing as app.functions.TaskHandle.
package app.function;

public interface Producer extends app.functions.TaskHandle {
}
