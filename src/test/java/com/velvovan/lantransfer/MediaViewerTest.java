/*
 * Robolectric tests of the path from the migration grid into the full-screen viewer and back. Each
 * test seeds two photos and a video through DeviceData and opens MigrationActivity. It then waits
 * for the grid's background media query, taps a cell and builds MediaViewerActivity by hand from
 * the intent the grid started for a result. Synthetic touches and clicks then drive the viewer,
 * and the tests check its labels, the ZoomImageView matrices, the selection returned to the grid,
 * the play intent and the thumbnail cache.
 */
package com.velvovan.lantransfer;

import static com.velvovan.lantransfer.DeviceData.waitFor;
import static com.velvovan.lantransfer.DeviceData.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.transfer.BitmapLruCache;
import app.transfer.MediaItem;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

   /**
    * JUnit makes a new test instance per test method, so each test gets its own provider rows and
    * granted permissions.
    */
   final DeviceData device = new DeviceData();

   /** Two photos and a video on the device, the migration grid showing them. */
   MigrationActivity openGrid() {
      device.grant("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
      // The added dates fall 300, 200, 100, and the tests expect positions 0, 1 and 2 to be a.jpg,
      // b.jpg and c.mp4, with ids 1, 2 and 3.
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "a.jpg", 300, "AAA".getBytes());
      device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, "b.jpg", 200, "BBBB".getBytes());
      device.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, "c.mp4", 100, "CCCCC".getBytes());
      MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
      // The count label is filled from work posted by a background thread, so the main looper has
      // to be pumped until the label starts with the total of 3.
      waitFor(() -> text(activity, R.id.tvMediaCount).startsWith("共 3"));
      return activity;
   }

   /** Taps grid cell position and opens the viewer with the intent the grid launched. */
   static MediaViewerActivity tapToView(MigrationActivity grid, int position) {
      RecyclerView rv = grid.findViewById(R.id.rvMedia);
      rv.findViewHolderForAdapterPosition(position).itemView.performClick();
      shadowOf(grid.getMainLooper()).idle();
      // Robolectric only records the started activity, so the viewer is built from that recorded
      // intent; the grid launched it for a result, which is why the ForResult queue is read.
      Intent open = shadowOf(grid).peekNextStartedActivityForResult().intent;
      MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, open).setup().get();
      // Pages fill in asynchronously, and the page views checked later exist only once all three
      // are loaded.
      waitFor(() -> viewer.pages.size() == 3);
      return viewer;
   }

   static View page(MediaViewerActivity viewer, int position) {
      RecyclerView rv = viewer.findViewById(R.id.rvPages);
      return rv.findViewHolderForAdapterPosition(position).itemView;
   }

   static void touch(View view, int action, float x, float y, long time) {
      // Single-pointer event with a down time of 0; only the event time changes between calls.
      view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
   }

   @Test
   public void tappingAGridPhotoOpensTheViewerAtIt() {
      MigrationActivity grid = openGrid();
      MediaViewerActivity viewer = tapToView(grid, 1);
      Intent open = viewer.getIntent();
      // start_index carries the tapped adapter position, and the counter shows it 1-based, here as
      // 2 of 3.
      assertEquals(1, open.getIntExtra("start_index", -1));
      assertArrayEquals(new long[0], open.getLongArrayExtra("selected_ids"));
      assertEquals("2 / 3", text(viewer, R.id.tvCounter));
      assertEquals("b.jpg", text(viewer, R.id.tvName));
      assertEquals("选中此张", text(viewer, R.id.btnToggle));
   }

   @Test
   public void swipingToAnotherPageUpdatesTheCounter() {
      MediaViewerActivity viewer = tapToView(openGrid(), 0);
      RecyclerView rv = viewer.findViewById(R.id.rvPages);
      rv.smoothScrollToPosition(2);
      // Two seconds of looper time let the smooth-scroll animation settle so the page-change
      // callback can update the counter and name.
      shadowOf(viewer.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertEquals("3 / 3", text(viewer, R.id.tvCounter));
      assertEquals("c.mp4", text(viewer, R.id.tvName));
   }

   static void pinch(View view, int action, float x1, float x2, float y, long time) {
      MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
      MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
      for (int i = 0; i < 2; i++) {
         ids[i].id = i;
         ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
         at[i].x = i == 0 ? x1 : x2;
         at[i].y = y;
      }
      // Two pointers with ids 0 and 1, both at height y, with precision 1 on each axis and no
      // flags.
      view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
   }

   static void doubleTap(View view, float x, float y, long t) {
      // The second down comes 60 ms after the first up, inside the window GestureDetector accepts
      // as a double tap.
      touch(view, MotionEvent.ACTION_DOWN, x, y, t);
      touch(view, MotionEvent.ACTION_UP, x, y, t + 20);
      touch(view, MotionEvent.ACTION_DOWN, x, y, t + 80);
      touch(view, MotionEvent.ACTION_UP, x, y, t + 100);
   }

   /**
    * Expected matrix for a zoom of s about (x, y): the fitted base matrix with that extra scale
    * applied about the gesture point.
    */
   static Matrix scaledBase(ZoomImageView image, float s, float x, float y) {
      Matrix m = new Matrix(image.baseMatrix);
      m.postScale(s, s, x, y);
      return m;
   }

   static void assertMatrix(Matrix expected, Matrix actual) {
      float[] e = new float[9];
      float[] a = new float[9];
      expected.getValues(e);
      actual.getValues(a);
      assertArrayEquals(e, a, 0.01f);
   }

   @Test
   public void pinchAndDoubleTapZoomAboutTheTouchPointAndPanWhileZoomed() {
      MediaViewerActivity viewer = tapToView(openGrid(), 0);
      ZoomImageView image = page(viewer, 0).findViewById(R.id.ivFull);
      // A bitmap the view's width and half its height gives a fitted scale of min(1, 2) = 1,
      // leaving the picture centred with a quarter-height band above and below.
      image.setImageBitmap(Bitmap.createBitmap(image.getWidth(), image.getHeight() / 2, Bitmap.Config.ARGB_8888));
      float cx = image.getWidth() / 2f;
      float cy = image.getHeight() / 2f;
      long t = SystemClock.uptimeMillis();
      touch(image, MotionEvent.ACTION_DOWN, cx - 50, cy, t);
      // ACTION_POINTER_DOWN with pointer index 1 packed into the action's index bits, so the
      // second finger joins.
      int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
      pinch(image, second, cx - 50, cx + 50, cy, t + 10);
      // The fingers spread from 100 apart to 300 apart; the scale is checked only against a range,
      // not an exact factor, and must stay within the 5 the listeners allow.
      for (int i = 1; i <= 4; i++) {
         pinch(image, MotionEvent.ACTION_MOVE, cx - 50 - 25 * i, cx + 50 + 25 * i, cy, t + 10 + 20 * i);
      }
      float pinched = image.scale;
      assertTrue("scale " + pinched, pinched > 1.2f && pinched <= 5f);
      assertMatrix(scaledBase(image, pinched, cx, cy), image.drawMatrix);
      // Lifting pointer index 1 takes the ACTION_POINTER_UP branch, which moves lastX and lastY to
      // the finger still down.
      pinch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cx + 150, cy, t + 200);
      touch(image, MotionEvent.ACTION_UP, cx - 150, cy, t + 220);

      // A double tap on a zoomed picture returns it to scale 1 and the base matrix; the next
      // double tap zooms to 2 about the tap point.
      doubleTap(image, 100, 100, t + 1000);
      assertEquals(1f, image.scale, 0.001f);
      assertMatrix(image.baseMatrix, image.drawMatrix);
      doubleTap(image, 100, 100, t + 2000);
      assertEquals(2f, image.scale, 0.001f);
      Matrix zoomed = scaledBase(image, 2f, 100, 100);
      assertMatrix(zoomed, image.drawMatrix);
      float[] before = new float[9];
      zoomed.getValues(before);

      // At scale 2 about (100, 100) the picture's left edge sits at -100; a 30 px drag moves it to
      // -70, which still covers the view, so fixTranslation adds nothing.
      touch(image, MotionEvent.ACTION_DOWN, 100, 100, t + 3000);
      touch(image, MotionEvent.ACTION_MOVE, 130, 100, t + 3020);
      touch(image, MotionEvent.ACTION_UP, 130, 100, t + 3040);
      float[] panned = new float[9];
      image.drawMatrix.getValues(panned);
      assertEquals(before[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01f);

      RecyclerView rv = viewer.findViewById(R.id.rvPages);
      // A page newly bound after the jump starts unzoomed, whatever zoom was left on page 0.
      rv.scrollToPosition(1);
      shadowOf(viewer.getMainLooper()).idle();
      assertEquals(1f, ((ZoomImageView) page(viewer, 1).findViewById(R.id.ivFull)).scale, 0.001f);
   }

   @Test
   public void selectingInTheViewerReturnsTheSelectionToTheGrid() {
      MigrationActivity grid = openGrid();
      MediaViewerActivity viewer = tapToView(grid, 1);
      // Selecting b.jpg must update the state label, the button text and the page badge before
      // Done returns its id, 2, as the result.
      viewer.findViewById(R.id.btnToggle).performClick();
      shadowOf(viewer.getMainLooper()).idle();
      assertEquals("已选 1 项", text(viewer, R.id.tvSelectState));
      assertEquals("取消选中", text(viewer, R.id.btnToggle));
      assertEquals(View.VISIBLE, page(viewer, 1).findViewById(R.id.tvSelectedBadge).getVisibility());
      viewer.findViewById(R.id.btnDone).performClick();
      ShadowActivity shadow = shadowOf(viewer);
      assertTrue(viewer.isFinishing());
      assertEquals(Activity.RESULT_OK, shadow.getResultCode());
      assertArrayEquals(new long[]{2}, shadow.getResultIntent().getLongArrayExtra("selected_ids"));
      // The result is delivered to the grid by hand, standing in for the framework returning the
      // viewer's result.
      shadowOf(grid).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadow.getResultIntent());
      assertEquals("共 3 项（已选 1）", text(grid, R.id.tvMediaCount));
      assertTrue(((MediaItem) grid.mediaAdapter.items.get(1)).selected);
   }

   @Test
   public void aVideoPagePlaysInAVideoPlayer() {
      MediaViewerActivity viewer = tapToView(openGrid(), 2);
      assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.tvPlay).getVisibility());
      page(viewer, 2).findViewById(R.id.tvPlay).performClick();
      // The started intent carries the play intent in EXTRA_INTENT, as a chooser does, so the play
      // intent is read from that extra.
      Intent play = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_VIEW, play.getAction());
      assertEquals("video/*", play.getType());
      assertEquals("content://media/external/video/media/3", play.getData().toString());
   }

   @Test
   public void gridThumbnailsLoadThroughThumbLoaderAndItsCache() {
      MigrationActivity grid = openGrid();
      MediaItem first = (MediaItem) grid.mediaAdapter.items.get(0);
      // A miss asks the device for the thumbnail on the loader's executor. Robolectric's ImageDecoder cannot
      // decode from a file descriptor at SDK 35, so the decoded picture is put in the cache here.
      waitFor(() -> device.at("media").opened.contains(first.uri.toString()));
      Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
      ((BitmapLruCache) grid.thumbs.cache).put(first.uri.toString(), thumbnail);
      RecyclerView rv = grid.findViewById(R.id.rvMedia);
      // Rebinding cell 0 after the cache holds its bitmap should take the cached entry, keyed by
      // the item uri string.
      rv.getAdapter().notifyItemChanged(0);
      shadowOf(grid.getMainLooper()).idle();
      ImageView cell = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivThumb);
      assertEquals(thumbnail, ((BitmapDrawable) cell.getDrawable()).getBitmap());
      // The cell's tag is expected to be 0, the same as its adapter position.
      assertEquals(0, cell.getTag());
   }
}
