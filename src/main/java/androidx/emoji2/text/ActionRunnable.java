package androidx.emoji2.text;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import app.transfer.DeviceExporter;
import app.transfer.NoopLongPairAction;
import app.transfer.Peer;
import app.transfer.ProgressUpdater;
import app.transfer.ScanResult;
import app.transfer.ServerConnector;
import app.transfer.UiUpdateTask;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.MigrationActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

/**
 * The send jobs and their UI steps, selected by kind.
 * Kind 1 sends picked uris from MainActivity to the paired peer, kind 3 sends the station files from
 * MigrationActivity and kind 4 reports its end. Kind 5 shows the restore summary on PhoneMoveActivity
 * and kind 6 the file being sent.
 */
public final class ActionRunnable implements Runnable {
   public final Object first;
   public final Object second;
   public final Object third;
   public final int kind;

   public ActionRunnable(Object first, Object second, Object third, int kind) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 1: {
            // Runs on the executor. Ends with UiUpdateTask mode 0 on the UI thread.
            List uris = (List) first;
            Peer peer = (Peer) second;
            MainActivity activity = (MainActivity) third;
            Ref.IntRef sent = new Ref.IntRef();
            DeviceExporter exporter = new DeviceExporter(activity);
            ContentResolver resolver = activity.getContentResolver();
            for (Object item : uris) {
               Uri uri = (Uri) item;
               // Each uri has its own try, so one failure does not stop the rest.
               try {
                  String name = exporter.queryDisplayName(uri);
                  if (name == null) {
                     name = "文件_" + System.currentTimeMillis();
                  }
                  // -1 when the provider does not know the size; uploadFile then streams
                  // without a fixed length.
                  long size = -1L;
                  Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
                  if (cursor != null) {
                     try {
                        if (cursor.moveToFirst() && !cursor.isNull(0)) {
                           size = cursor.getLong(0);
                        }
                     } finally {
                        cursor.close();
                     }
                  }
                  InputStream in = resolver.openInputStream(uri);
                  if (in != null && ServerConnector.uploadFile(peer.rootUrl, peer.token, name, in, size, NoopLongPairAction.INSTANCE)) {
                     sent.element++;
                  }
               } catch (Throwable e) {
                  // counted as not sent
               }
            }
            // Only a send where nothing arrived asks the peer what is wrong.
            String diag = sent.element == 0 && !uris.isEmpty() ? ServerConnector.probeServer(peer.rootUrl, peer.token) : "";
            activity.mainHandler.post(new UiUpdateTask(activity, sent, uris, peer, diag, 0));
            return;
         }
         case 3: {
            // Runs on ioExecutor. Each file first moves the progress bar, then is uploaded.
            List files = (List) first;
            MigrationActivity activity = (MigrationActivity) second;
            Peer peer = (Peer) third;
            int ok = 0;
            for (int i = 0; i < files.size(); i++) {
               File file = (File) files.get(i);
               activity.mainHandler.post(new ProgressUpdater(activity, files, i, file));
               try {
                  if (ServerConnector.uploadFile(peer.rootUrl, peer.token, file.getName(), new FileInputStream(file), file.length(), NoopLongPairAction.INSTANCE)) {
                     ok++;
                  }
               } catch (Throwable e) {
                  // counted as not sent
               }
            }
            activity.mainHandler.post(new ActionRunnable(activity, ok, files.size(), 4));
            return;
         }
         case 4: {
            MigrationActivity activity = (MigrationActivity) first;
            String text = "发送完成：成功 " + second + " / " + third;
            activity.completeProgress();
            activity.showLog(text);
            activity.showToast(text);
            return;
         }
         case 5: {
            // UI thread, after the restore worker has tried every received file.
            PhoneMoveActivity activity = (PhoneMoveActivity) first;
            ScanResult total = (ScanResult) second;
            Iterable files = (Iterable) third;
            String summary = "已恢复：通讯录 " + total.contacts + " 位 · 图片 " + total.images + " · 视频 " + total.videos
                  + " · 音乐 " + total.audio + " · 文档 " + total.docs + (total.failed > 0 ? " · 失败 " + total.failed : "");
            activity.tvDoneGauge.setText(summary);
            boolean hasVcf = false;
            for (Object item : files) {
               if (((File) item).getName().toLowerCase(Locale.ROOT).endsWith(".vcf")) {
                  hasVcf = true;
                  break;
               }
            }
            // The received .vcf can still be imported by hand when contacts did not come in.
            if (hasVcf && (total.contacts == 0 || total.failed > 0)) {
               activity.btnDoneContacts.setVisibility(View.VISIBLE);
            }
            if (!total.apks.isEmpty()) {
               activity.pendingFiles = total.apks;
               activity.startInstall();
            }
            return;
         }
         default: {
            // Kind 6, UI thread: the file about to be sent.
            PhoneMoveActivity activity = (PhoneMoveActivity) first;
            activity.tvMoveCur.setText(second + " · " + ((File) third).getName());
            return;
         }
      }
   }
}
