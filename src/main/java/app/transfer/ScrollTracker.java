package app.transfer;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTracker {
    public boolean ready;
    public final g1.p_2 callback;
    public int lastPosition;

    public ScrollTracker(RecyclerView recyclerView, PhoneMoveProgressTask progressCallback) {
        this.callback = progressCallback;
        // -1 means no position recorded yet. The drag-select listener is bound to this tracker.
        this.lastPosition = -1;
        DragSelectTouchListener dragSelectTouchListener = new DragSelectTouchListener(this);
        recyclerView.addOnItemTouchListener(dragSelectTouchListener);
    }
}
