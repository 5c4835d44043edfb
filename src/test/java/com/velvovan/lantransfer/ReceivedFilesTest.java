/*
 * Tests MainActivity's received-files screen under Robolectric. The tests cover shared text and
 * streams being saved into the station folder, numbered names on clashes, a newest-first list of
 * station and pulled files, open and share intents, and single and multi-select deletion. The
 * helpers write files with chosen modification times so the list order is fixed, launch the
 * activity and drain the main looper, force the RecyclerView to lay out so row views exist, and
 * confirm dialogs by title. DeviceData.freshHost() runs before every test.
 */
package com.velvovan.lantransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.transfer.DeviceExporter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {

   @Before
   public void freshHost() {
      DeviceData.freshHost();
   }

   /**
    * Resolves a subfolder of the app's external files dir, the same place the app saves to, as the
    * assertions on saved files show. It creates the folder if needed and ignores mkdirs' result,
    * because an existing folder is fine.
    */
   private static File folder(String name) {
      File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
      dir.mkdirs();
      return dir;
   }

   /** A file in station/ or pulled/ with the given content, modified the given minutes ago. */
   private static File put(String sub, String name, String content, int minutesAgo) throws Exception {
      File f = new File(folder(sub), name);
      Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
      // The long literal keeps the product in long arithmetic. For example, 60 minutes gives
      // 3,600,000 ms before now, which puts that file behind newer ones in the list.
      f.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
      return f;
   }

   private static MainActivity launch(Intent intent) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
      // setup() only runs create, start and resume, so idling the main looper lets posted work,
      // such as saving a share or filling the list, finish before assertions.
      shadowOf(Looper.getMainLooper()).idle();
      return activity;
   }

   private static View row(MainActivity activity, int position) {
      RecyclerView rv = activity.findViewById(R.id.rvFiles);
      shadowOf(Looper.getMainLooper()).idle();
      // Without an explicit measure and layout the RecyclerView binds no view holders, and
      // findViewHolderForAdapterPosition would return null. A 1080-wide, at most 4000-tall box
      // leaves room for the few rows these tests use.
      rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
      rv.layout(0, 0, 1080, 4000);
      return rv.findViewHolderForAdapterPosition(position).itemView;
   }

   private static String text(View parent, int id) {
      return ((TextView) parent.findViewById(id)).getText().toString();
   }

   private static void confirm(String title) {
      // Takes the most recent dialog, so it must be called right after the action that opened it.
      // The title check makes sure the right dialog is confirmed before the positive button is
      // pressed.
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(title, text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The confirmed action, such as a delete, and the list refresh run from the looper, so it is
      // drained before callers assert.
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void sharedTextIsSavedAsNoteAndBlankTextIsRefused() throws Exception {
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "明天 9 点开会");
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
      shadowOf(Looper.getMainLooper()).idle();
      MainActivity activity = controller.get();
      File[] saved = folder("station").listFiles();
      assertEquals(1, saved.length);
      // The saved note's name is 笔记_, an 8-digit group, an underscore, a 6-digit group and .txt.
      // The name is passed as the message so a mismatch shows it.
      assertTrue(saved[0].getName(), saved[0].getName().matches("笔记_\\d{8}_\\d{6}\\.txt"));
      assertEquals("明天 9 点开会", DeviceData.read(saved[0]));
      assertEquals("已收到 1 项，可在列表中查看", ShadowToast.getTextOfLatestToast());
      // The section header counts the files listed, here the single new note.
      assertEquals("已收文件（1）", text(activity.getWindow().getDecorView(), R.id.tvSection));
      // Turning the phone re-creates the screen with the same intent, which saves nothing new
      controller.recreate();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, folder("station").listFiles().length);

      // Text that is only spaces and newlines is refused. Nothing is written, and a different
      // toast explains why.
      launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  \n "));
      assertEquals(1, folder("station").listFiles().length);
      assertEquals("没有拿到可保存的内容", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void sharedStreamsAreCopiedUnderTheirNames() throws Exception {
      // An hour-old photo.jpg already exists, so the incoming one with the same name has to be
      // renamed instead of overwriting it.
      put("station", "photo.jpg", "old", 60);
      File src = Files.createTempDirectory("share").toFile();
      File photo = new File(src, "photo.jpg");
      File doc = new File(src, "报告.pdf");
      Files.write(photo.toPath(), "new photo".getBytes(StandardCharsets.UTF_8));
      Files.write(doc.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
      Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(doc))));
      MainActivity activity = launch(send);
      // The copy finishes later, so the test polls until the result toast appears rather than
      // asserting right after launch.
      DeviceData.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      assertEquals("已收到 2 项，可在列表中查看", ShadowToast.getTextOfLatestToast());
      // The clash adds (1) before the extension, and the older file keeps its content.
      assertEquals("new photo", DeviceData.read(new File(folder("station"), "photo(1).jpg")));
      assertEquals("old", DeviceData.read(new File(folder("station"), "photo.jpg")));
      assertTrue(new File(folder("station"), "报告.pdf").isFile());
      // Three files: the existing photo plus the two copied streams.
      assertEquals("已收文件（3）", text(activity.getWindow().getDecorView(), R.id.tvSection));
   }

   @Test
   public void uniqueFileNumbersClashesBeforeTheExtension() throws Exception {
      File dir = folder("station");
      assertEquals("a.txt", DeviceExporter.uniqueFile(dir, "a.txt").getName());
      put("station", "a.txt", "x", 0);
      put("station", "a(1).txt", "x", 0);
      put("station", "notes", "x", 0);
      put("station", ".hidden", "x", 0);
      // a.txt and a(1).txt are both taken, so numbering goes on to (2).
      assertEquals("a(2).txt", DeviceExporter.uniqueFile(dir, "a.txt").getName());
      // A name with no dot gets the number at the end.
      assertEquals("notes(1)", DeviceExporter.uniqueFile(dir, "notes").getName());
      // A name whose only dot is the first character is treated as having no extension, so the
      // number goes at the end rather than before .hidden.
      assertEquals(".hidden(1)", DeviceExporter.uniqueFile(dir, ".hidden").getName());
   }

   @Test
   public void listShowsStationAndPulledFilesNewestFirst() throws Exception {
      put("station", "old.txt", "abc", 30);
      // 1536 NUL characters, each one byte in UTF-8, give 1536 B, shown as 1.5 KB.
      put("pulled", "README", new String(new char[1536]), 1);
      put("station", "clip.torrent", "t", 10);
      // A .part file is not counted or listed, which is why the header says 3 for four files on
      // disk.
      put("station", "big.zip.part", "partial", 0);
      MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
      View root = activity.getWindow().getDecorView();
      assertEquals("已收文件（3）", text(root, R.id.tvSection));
      assertEquals(View.GONE, root.findViewById(R.id.tvEmpty).getVisibility());
      // Rows are ordered newest first by modification time: README at 1 minute, clip.torrent at 10
      // and old.txt at 30. A file without an extension gets the type label FILE.
      String[][] expected = {{"FILE", "README", "1.5 KB"}, {"TOR", "clip.torrent", "1 B"}, {"TXT", "old.txt", "3 B"}};
      for (int i = 0; i < expected.length; i++) {
         View row = row(activity, i);
         assertEquals(expected[i][0], text(row, R.id.tvType));
         assertEquals(expected[i][1], text(row, R.id.tvName));
         // The size line is the size, a middle dot, then two-digit groups for the modification
         // time.
         assertTrue(text(row, R.id.tvSize), text(row, R.id.tvSize).matches(expected[i][2] + " · \\d\\d-\\d\\d \\d\\d:\\d\\d"));
      }
   }

   @Test
   public void tapOpensFileWithItsTypeAndLongPressShares() throws Exception {
      put("station", "说明.pdf", "%PDF", 3);
      put("station", "名片.vcf", "BEGIN:VCARD", 2);
      put("station", "app.apk", "PK", 1);
      MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
      // Ages 3, 2 and 1 minutes make row 0 app.apk, row 1 the vcf and row 2 the pdf.
      row(activity, 0).performClick();
      Intent open = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, open.getAction());
      assertEquals("application/vnd.android.package-archive", open.getType());
      // Files are handed out as FileProvider content URIs that keep the station/ subpath, not as
      // file URIs.
      assertEquals("content://com.velvovan.lantransfer.fileprovider/files/station/app.apk", open.getData().toString());
      row(activity, 1).performClick();
      assertEquals("text/x-vcard", shadowOf(activity).getNextStartedActivity().getType());
      row(activity, 2).performClick();
      assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());

      row(activity, 0).performLongClick();
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, share.getAction());
      // A long press shares the same URI as the open intent, wrapped in a chooser.
      assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
   }

   @Test
   public void openWithoutAnAppForTheTypeFallsBack() throws Exception {
      put("station", "data.xyz", "?", 2);
      put("station", "app.apk", "PK", 1);
      MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
      // The phone has the system chooser and no app for .apk or .xyz files.
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      ComponentName chooserApp = new ComponentName("android", "com.android.internal.app.ChooserActivity");
      IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
      chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
      shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserApp);
      shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserApp, chooserFilter);
      // Row 0 is app.apk. With no installer, opening it shows a toast instead of starting
      // anything.
      row(activity, 0).performClick();
      assertEquals("系统没有可用的安装器，请到设置里允许安装未知来源应用", ShadowToast.getTextOfLatestToast());
      row(activity, 1).performClick();
      // For data.xyz, which no viewer handles, the app falls back to a share chooser.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
   }

   @Test
   public void deleteButtonAsksThenDeletesTheFile() throws Exception {
      File keep = put("station", "keep.txt", "k", 2);
      File gone = put("station", "gone.txt", "g", 1);
      MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
      // Row 0 is gone.txt because it is the newer of the two files.
      row(activity, 0).findViewById(R.id.tvDel).performClick();
      confirm("删除文件");
      assertFalse(gone.exists());
      assertTrue(keep.exists());
      assertEquals("已删除", ShadowToast.getTextOfLatestToast());
      assertEquals("已收文件（1）", text(activity.getWindow().getDecorView(), R.id.tvSection));
   }

   @Test
   public void multiSelectDeletesTheSelectedFiles() throws Exception {
      // Ages 3, 2 and 1 minutes order the rows c (0), b (1) and a (2). The list mixes station and
      // pulled files.
      File a = put("station", "a.txt", "a", 3);
      File b = put("station", "b.txt", "b", 2);
      File c = put("pulled", "c.txt", "c", 1);
      MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
      View root = activity.getWindow().getDecorView();
      TextView multi = activity.findViewById(R.id.tvMulti);
      multi.performClick();
      assertEquals("取消", multi.getText().toString());
      assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tvCheck).getVisibility());
      // In multi-select mode, tapping a row selects it instead of opening it. Here c is selected.
      row(activity, 0).performClick();
      // Tapping the check mark of row 2 selects a as well.
      row(activity, 2).findViewById(R.id.tvCheck).performClick();
      row(activity, 1).performLongClick();
      // The long press and the tap together leave b unselected, so only two files are selected.
      row(activity, 1).performClick();
      assertEquals("删除(2)", text(root, R.id.tvDeleteSel));
      assertEquals("☑", text(row(activity, 0), R.id.tvCheck));

      activity.findViewById(R.id.tvDeleteSel).performClick();
      confirm("删除文件");
      assertFalse(c.exists());
      assertFalse(a.exists());
      assertTrue(b.exists());
      assertEquals("已删除 2 个文件", ShadowToast.getTextOfLatestToast());
      // After the batch delete, multi-select mode ends and its delete button is hidden.
      assertEquals("多选", multi.getText().toString());
      assertEquals(View.GONE, root.findViewById(R.id.tvDeleteSel).getVisibility());

      multi.performClick();
      row(activity, 0).performClick();
      // Cancelling multi-select hides the check marks.
      multi.performClick();
      assertEquals("多选", multi.getText().toString());
      assertEquals(View.GONE, row(activity, 0).findViewById(R.id.tvCheck).getVisibility());
      multi.performClick();
      // Entering the mode again starts with an empty selection, so the row picked before the
      // cancel is not kept.
      assertEquals("删除(0)", text(root, R.id.tvDeleteSel));
   }
}
