package app.transfer;

/**
 * MediaViewerActivity's Kotlin companion object. It holds nothing.
 */
public final class MediaViewerCompanion {
}
