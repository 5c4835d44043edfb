/*
 * Runs one of three deferred jobs chosen by kind, with data and flag meaning different things in
 * each. Kind 0 copies the app package into the station directory and picks the file to report. It
 * then posts a kind-1 task through the activity's mainHandler, carrying that file and the same
 * install flag. Kind 1 shows the outcome in tvLog and a toast and, when the flag is set, opens the
 * file with a system package installer through a FileProvider content URI. Kind 2 reports a peer's
 * connection result on MainActivity unless a result is already pending. Each constructor fixes the
 * types that run later casts target and data to.
 */
package app.transfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velvovan.lantransfer.AppDetailActivity;
import com.velvovan.lantransfer.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.StringsKt;

public final class ActionTask implements Runnable {
   /**
    * AppItem for kind 0, File (possibly null) for kind 1, Peer for kind 2.
    */
   public final Object data;
   public final AppCompatActivity target;
   /**
    * Install request for kinds 0 and 1, connection success for kind 2.
    */
   public final boolean flag;
   // 0: export the APK, 1: show the export result, 2: report a connection result
   public final int kind;

   public ActionTask(AppDetailActivity activity, AppItem item, boolean install) {
      this.kind = 0;
      this.target = activity;
      this.data = item;
      this.flag = install;
   }

   /**
    * destination may be null when no export was found; run then takes the failure branch.
    */
   public ActionTask(File destination, AppDetailActivity activity, boolean install) {
      this.kind = 1;
      this.target = activity;
      this.flag = install;
      this.data = destination;
   }

   public ActionTask(MainActivity caller, boolean success, Peer device) {
      this.kind = 2;
      this.target = caller;
      this.flag = success;
      this.data = device;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            AppDetailActivity activity = (AppDetailActivity)this.target;
            AppItem item = (AppItem)this.data;

            DeviceExporter manager = activity.manager;
            if (manager == null) {
               x0.a_2.A0("manager");
               throw null;
            }

            // Only whether count is positive matters below: positive means the expected file name
            // is used as-is.
            int count = DeviceExporter.copyApps(manager.stationDir(), x0.a_2.X(item), NoopCallback.ZERO);
            manager = activity.manager;
            if (manager == null) {
               x0.a_2.A0("manager");
               throw null;
            }

            File dir = manager.stationDir();
            String label = activity.label;
            if (label == null) {
               x0.a_2.A0("label");
               throw null;
            }
            String pkg = activity.pkgName;
            if (pkg == null) {
               x0.a_2.A0("pkgName");
               throw null;
            }
            // Expected export name, e.g. label "Notes" and package "org.notes" give
            // Notes_org.notes.apk.
            File file = new File(dir, label + "_" + pkg + ".apk");

            // 如果 count 为 0，说明没有生成新的 APK，尝试找最新的现有 APK
            if (count <= 0) {
               File latest = null;
               manager = activity.manager;
               if (manager == null) {
                  x0.a_2.A0("manager");
                  throw null;
               }
               // listFiles returns null for a missing or unreadable directory, leaving latest null
               // so kind 1 reports failure.
               File[] files = manager.stationDir().listFiles();
               if (files != null) {
                  ArrayList validFiles = new ArrayList();
                  for (File f : files) {
                     if (f.isFile() && StringsKt.endsWith(f.getName(), ".apk", false)) {
                        String packageName = activity.pkgName;
                        if (packageName == null) {
                           x0.a_2.A0("pkgName");
                           throw null;
                        }
                        // Accepts any .apk file whose name contains the package name anywhere,
                        // compared case-sensitively.
                        if (StringsKt.indexOf(f.getName(), packageName, 0, false) >= 0) {
                           validFiles.add(f);
                        }
                     }
                  }

                  // Keeps the first file with the greatest lastModified; because the comparison is
                  // strict, ties keep the earlier file in listing order. E.g. times 5, 9, 9 select
                  // the second file.
                  Iterator iterator = validFiles.iterator();
                  if (iterator.hasNext()) {
                     latest = (File)iterator.next();
                     if (iterator.hasNext()) {
                        long newest = latest.lastModified();
                        do {
                           File candidate = (File)iterator.next();
                           long modified = candidate.lastModified();
                           if (newest < modified) {
                              latest = candidate;
                              newest = modified;
                           }
                        } while (iterator.hasNext());
                     }
                  }
               }
               // null when no file matched, which kind 1 reports as a failed export.
               file = latest;
            }

            // The result display is done by a separate task on the activity's handler rather than
            // here.
            activity.mainHandler.post(new ActionTask(file, activity, this.flag));
            return;
         }
         case 1: {
            AppDetailActivity activity = (AppDetailActivity)this.target;
            File fileToInstall = (File)this.data;
            boolean install = this.flag;

            // A null file or one that no longer exists goes to the failure branch.
            if (fileToInstall != null && fileToInstall.exists()) {
               TextView logView = activity.tvLog;
               if (logView == null) {
                  x0.a_2.A0("tvLog");
                  throw null;
               }
               logView.setText("已导出：" + fileToInstall.getName() + "（"
                   + AppDetailActivity.formatSize(fileToInstall.length()) + "）");

               Toast.makeText(activity, "已导出到「已收文件」", Toast.LENGTH_SHORT).show();

               if (install) {
                  Context context = activity;
                  // The authority must match a FileProvider declared for this package and the file
                  // must lie under a path it exposes, or getUriForFile throws
                  // IllegalArgumentException.
                  String authority = activity.getPackageName() + ".fileprovider";
                  Uri contentUri = FileProvider.getUriForFile(context, authority, fileToInstall);

                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                  // Without this grant the installer cannot read the content URI.
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                  // A device with no activity for the package MIME type gets a toast instead of a
                  // crash.
                  try {
                     activity.startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                     Toast.makeText(activity, "系统没有可用的安装器", Toast.LENGTH_SHORT).show();
                  }
               }
            } else {
               TextView logView = activity.tvLog;
               if (logView == null) {
                  x0.a_2.A0("tvLog");
                  throw null;
               }
               logView.setText("导出失败");
               Toast.makeText(activity, "导出失败", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         default: {
            MainActivity activity = (MainActivity)this.target;
            Peer device = (Peer)this.data;
            boolean success = this.flag;

            // Drops this result entirely while the activity holds a pending one.
            if (activity.hasPendingResult) {
               return;
            }

            String statusText;
            ConnectState state;

            if (success) {
               state = ConnectState.OK;
               statusText = "连接成功：" + device.name;
            } else {
               state = ConnectState.FAIL;
               statusText = "连接失败：" + device.name;
            }

            // Status text is the outcome prefix followed by the peer's name.
            activity.setPeerStatus(state, statusText);
         }
      }
   }
}
