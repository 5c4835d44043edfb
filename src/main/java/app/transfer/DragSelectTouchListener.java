package app.transfer;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-select over a RecyclerView: while owner.ready is set, each new adapter position under a
 * moving finger goes to owner.callback with TRUE.
 */
public final class DragSelectTouchListener implements o0.t0_2 {
    public final ScrollTracker owner;

    public DragSelectTouchListener(ScrollTracker scrollTracker) {
        this.owner = scrollTracker;
    }

    @Override
    public final void a(boolean z) {
        // A true argument ends any drag by clearing ready and resetting lastPosition to -1.
        if (z) {
            ScrollTracker scrollTracker = this.owner;
            scrollTracker.ready = false;
            scrollTracker.lastPosition = -1;
        }
    }

    @Override
    public final boolean b(RecyclerView recyclerView, MotionEvent motionEvent) {
        x0.a_2.o("rv", recyclerView);
        x0.a_2.o("e", motionEvent);
        ScrollTracker scrollTracker = this.owner;
        // When not dragging, every event passes through unconsumed.
        if (!scrollTracker.ready) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions are 1 ACTION_UP, 2 ACTION_MOVE and 3 ACTION_CANCEL. Up and cancel end the
        // drag and are consumed, and other actions are not consumed.
        if (actionMasked != 1) {
            if (actionMasked == 2) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Find the topmost child under the touch point. Translation counts, so a moving or
                // animated child is hit where it is drawn.
                View view = recyclerView.findChildViewUnder(x, y);
                if (view != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(view);
                    int adapterPosition;
                    if (childViewHolder != null) {
                        adapterPosition = childViewHolder.getAbsoluteAdapterPosition();
                    } else {
                        adapterPosition = -1;
                    }
                    // -1 means no position. Staying over the same item reports it only once.
                    if (adapterPosition != -1 && adapterPosition != scrollTracker.lastPosition) {
                        scrollTracker.lastPosition = adapterPosition;
                        scrollTracker.callback.invoke(Integer.valueOf(adapterPosition), Boolean.TRUE);
                    }
                }
                // Moves are consumed during a drag even when no child is under the finger.
                return true;
            }
            if (actionMasked != 3) {
                return false;
            }
        }
        scrollTracker.ready = false;
        scrollTracker.lastPosition = -1;
        return true;
    }

    @Override
    public final void c(RecyclerView recyclerView, MotionEvent motionEvent) {
        x0.a_2.o("rv", recyclerView);
        x0.a_2.o("e", motionEvent);
        ScrollTracker scrollTracker = this.owner;
        if (scrollTracker.ready) {
            // Up or cancel also ends the drag here, with the same reset as above.
            if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
                scrollTracker.ready = false;
                scrollTracker.lastPosition = -1;
            }
        }
    }
}
