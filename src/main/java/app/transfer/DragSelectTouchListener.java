/*
 * Turns a finger drag across a RecyclerView into a stream of item positions for drag selection,
 * sharing state with its ScrollTracker. While ready is true the listener takes over the gesture
 * and reports each newly touched adapter position through the tracker's callback with TRUE. It
 * clears ready and lastPosition when the gesture ends, is cancelled or a child asks not to be
 * intercepted. While ready is false every event passes through.
 */
package app.transfer;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    public final ScrollTracker owner;

    public DragSelectTouchListener(ScrollTracker scrollTracker) {
        this.owner = scrollTracker;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
        // A child that claims the gesture ends the drag, so the next drag starts with no
        // remembered position.
        if (z) {
            ScrollTracker scrollTracker = this.owner;
            scrollTracker.ready = false;
            scrollTracker.lastPosition = -1;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        x0.a_2.o("rv", recyclerView);
        x0.a_2.o("e", motionEvent);
        ScrollTracker scrollTracker = this.owner;
        // Without this guard, ordinary taps and scrolls would be taken from the list.
        if (!scrollTracker.ready) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Up and cancel end the drag and are consumed, and other actions are not consumed.
        if (actionMasked != MotionEvent.ACTION_UP) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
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
                        adapterPosition = RecyclerView.NO_POSITION;
                    }
                    // Staying over the same item reports it only once.
                    if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition != scrollTracker.lastPosition) {
                        scrollTracker.lastPosition = adapterPosition;
                        scrollTracker.callback.invoke(Integer.valueOf(adapterPosition), Boolean.TRUE);
                    }
                }
                // Returning true on a move makes RecyclerView hand the gesture to this listener
                // instead of its children and its own scrolling, even when no item lies under the
                // finger.
                return true;
            }
            if (actionMasked != MotionEvent.ACTION_CANCEL) {
                return false;
            }
        }
        // Reached for up and cancel: lastPosition goes back to -1 so the first item touched in the
        // next drag is reported even if it matches the last one.
        scrollTracker.ready = false;
        scrollTracker.lastPosition = -1;
        return true;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        x0.a_2.o("rv", recyclerView);
        x0.a_2.o("e", motionEvent);
        ScrollTracker scrollTracker = this.owner;
        // Once this listener intercepts, RecyclerView routes later events here; this method only
        // ends the drag on up or cancel.
        if (scrollTracker.ready) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                scrollTracker.ready = false;
                scrollTracker.lastPosition = -1;
            }
        }
    }
}
