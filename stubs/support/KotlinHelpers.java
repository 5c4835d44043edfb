// Kotlin runtime helpers: the same class as app.support.KtRuntime.
package support;

public final class KotlinHelpers extends app.support.KtRuntime {
}
