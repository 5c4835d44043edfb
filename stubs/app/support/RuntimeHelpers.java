// Kotlin runtime helpers: the same class as app.support.KtRuntime.
package app.support;

public final class RuntimeHelpers extends KtRuntime {
}
