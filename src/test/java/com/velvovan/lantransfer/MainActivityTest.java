/*
 * Robolectric check that a fresh MainActivity, with nothing received yet, shows a count of zero in
 * its section header and makes the empty-list view visible.
 */
package com.velvovan.lantransfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

   @Test
   public void opensMainScreenWithEmptyList() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      assertEquals("已收文件（0）", ((TextView) activity.findViewById(R.id.tvSection)).getText().toString());
      assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
   }
}
