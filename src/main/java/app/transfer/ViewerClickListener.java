/*
 * Handles three viewer buttons, chosen by which: 0 closes the viewer without setting a result
 * here, 1 returns the selected ids with RESULT_OK and closes, and any other value toggles
 * selection of the page shown. The toggle edits the activity's selectedIds, rebinds that page so
 * its badge updates, and calls refreshPage.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvovan.lantransfer.MediaViewerActivity;

import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class ViewerClickListener implements View.OnClickListener {
    public final int which;
    public final MediaViewerActivity activity;

    public ViewerClickListener(MediaViewerActivity mediaViewerActivity, int i) {
        this.which = i;
        this.activity = mediaViewerActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.which;
        MediaViewerActivity mediaViewerActivity = this.activity;
        switch (i) {
            case 0:
                MediaViewerCompanion mediaViewerCompanion = MediaViewerActivity.Companion;
                x0.a_2.o("this$0", mediaViewerActivity);
                mediaViewerActivity.finish();
                return;
            case 1:
                MediaViewerCompanion mediaViewerCompanion2 = MediaViewerActivity.Companion;
                x0.a_2.o("this$0", mediaViewerActivity);
                Intent intent = new Intent();
                // toLongArray copies the set in its iteration order, so the order of the returned
                // ids follows the set type the activity uses.
                intent.putExtra("selected_ids", CollectionsKt.toLongArray(mediaViewerActivity.selectedIds));
                // The ids go under "selected_ids", which the caller must read with the same key.
                mediaViewerActivity.setResult(Activity.RESULT_OK, intent);
                mediaViewerActivity.finish();
                return;
            default:
                MediaViewerCompanion mediaViewerCompanion3 = MediaViewerActivity.Companion;
                x0.a_2.o("this$0", mediaViewerActivity);
                // Toggle the selection of the page currently shown
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(mediaViewerActivity.pages, mediaViewerActivity.currentIndex);
                if (mediaItem != null) {
                    Set<Long> set = mediaViewerActivity.selectedIds;
                    long j = mediaItem.id;
                    if (set.contains(Long.valueOf(j))) {
                        set.remove(Long.valueOf(j));
                    } else {
                        set.add(Long.valueOf(j));
                    }
                    MediaPageAdapter adapter = mediaViewerActivity.adapter;
                    if (adapter == null) {
                        x0.a_2.A0("adapter");
                        throw null;
                    }
                    // Rebinding makes MediaPageAdapter check selectedIds again and show or hide
                    // the badge; without it the badge stays as it was until the page is next
                    // bound.
                    adapter.notifyItemChanged(mediaViewerActivity.currentIndex);
                    mediaViewerActivity.refreshPage();
                    return;
                }
                return;
        }
    }
}
