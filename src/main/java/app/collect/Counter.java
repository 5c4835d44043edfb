package app.collect;

/**
 * A mutable int shared between the sending thread and the summary posted to the UI thread.
 */
public final class Counter {
   public int value;
}
