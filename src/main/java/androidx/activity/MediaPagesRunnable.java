package androidx.activity;

import com.velvovan.lantransfer.MediaViewerActivity;

import java.util.List;

/**
 * Hands the queried photos and videos to the viewer on the UI thread and shows the page the viewer
 * was opened at.
 */
public final class MediaPagesRunnable implements Runnable {
   public final List media;
   public final MediaViewerActivity activity;
   public final int startIndex;

   public MediaPagesRunnable(List media, MediaViewerActivity activity, int startIndex) {
      this.media = media;
      this.activity = activity;
      this.startIndex = startIndex;
   }

   @Override
   public final void run() {
      MediaViewerActivity activity = this.activity;
      activity.pages.clear();
      activity.pages.addAll(media);
      activity.adapter.notifyDataSetChanged();
      // An index outside the list is clamped, so the viewer still opens on a real page.
      if (!activity.pages.isEmpty()) {
         activity.currentIndex = Math.max(0, Math.min(startIndex, activity.pages.size() - 1));
         activity.layoutManager.scrollToPosition(activity.currentIndex);
      }
      activity.refreshPage();
   }
}
