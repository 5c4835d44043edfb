/*
 * Holds drag-select state for a RecyclerView. The constructor registers a DragSelectTouchListener
 * that is given this tracker, with its ready flag, last position and progress callback.
 */
package app.transfer;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function2;

public final class ScrollTracker {
    public boolean ready;
    public final Function2 callback;
    public int lastPosition;

    public ScrollTracker(RecyclerView recyclerView, PhoneMoveProgressTask progressCallback) {
        this.callback = progressCallback;
        // -1 marks that no position has been recorded yet.
        this.lastPosition = -1;
        DragSelectTouchListener dragSelectTouchListener = new DragSelectTouchListener(this);
        recyclerView.addOnItemTouchListener(dragSelectTouchListener);
    }
}
