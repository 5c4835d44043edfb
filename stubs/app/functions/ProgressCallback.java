// Readable name of kotlin.jvm.functions.Function2.
package app.functions;

public interface ProgressCallback extends kotlin.jvm.functions.Function2 {
}
