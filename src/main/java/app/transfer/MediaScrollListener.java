/*
 * Keeps MediaViewerActivity's currentIndex in step with a scrolled RecyclerView. When scrolling
 * comes to rest, it reads the first fully visible item. If that item differs from the stored
 * index, it stores the new index and asks the activity to refresh the page.
 */
package app.transfer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.MediaViewerActivity;

public final class MediaScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerView recyclerView;
    public final MediaViewerActivity activity;

    public MediaScrollListener(RecyclerView recyclerview, MediaViewerActivity activity) {
        this.recyclerView = recyclerview;
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        x0.a_2.o("rv", rv);
        // 0 is RecyclerView.SCROLL_STATE_IDLE. Dragging and settling states are ignored, so the
        // index is checked once per finished scroll.
        if (newState != 0) {
            return;
        }
        var lm = this.recyclerView.getLayoutManager();
        LinearLayoutManager manager;
        if (lm instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) lm;
        } else {
            manager = null;
        }
        int pos = -1;
        if (manager != null) {
            // The first page shown whole, or -1 when none is.
            pos = manager.findFirstCompletelyVisibleItemPosition();
        }
        // pos stays -1 when the layout manager is not linear or no item is fully visible, and then
        // nothing changes. For example, coming to rest on item 3 while currentIndex is 2 sets the
        // index to 3 and refreshes.
        if (pos >= 0 && pos != this.activity.currentIndex) {
            MediaViewerActivity mediaViewerActivity = this.activity;
            mediaViewerActivity.currentIndex = pos;
            mediaViewerActivity.refreshPage();
        }
    }
}
