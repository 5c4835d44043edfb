// Readable name of kotlin.jvm.functions.Function0.
package app.functions;

public interface TaskHandle extends kotlin.jvm.functions.Function0 {
}
