package app.transfer;

/**
 * AppDetailActivity's Kotlin companion object. It holds nothing.
 */
public final class AppDetailCompanion {
}
