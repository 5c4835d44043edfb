/*
 * Shows one installed app's label, package, size, version and a letter avatar from the launching
 * intent's extras, then exports its install file on a background thread. onCreate reads the extras
 * into the fields, fills the views and attaches click listeners. The export buttons lead to
 * startExport, which checks the source path and queues an ActionTask on a single-thread executor.
 * onDestroy drops pending main-thread posts and stops the executor from taking new work.
 */
package com.velvovan.lantransfer;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


import app.transfer.ActionTask;
import app.transfer.AppDetailClickListener;
import app.transfer.AppDetailCompanion;
import app.transfer.AppItem;
import app.transfer.DeviceExporter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Result.Failure;
import kotlin.text.StringsKt;

import support.KotlinHelpers;

public final class AppDetailActivity extends AppCompatActivity {
    public static final AppDetailCompanion Companion = new AppDetailCompanion();
    public String label;
    public String pkgName;
    public long size;
    public String sourceDir;
    public TextView tvLog;
    /**
     * Posts work back to the UI thread; onDestroy clears its queue so nothing touches views
     * afterwards.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one worker thread, exports run one at a time in the order they were queued.
     */
    public final ExecutorService exportExecutor = Executors.newSingleThreadExecutor();
    public DeviceExporter manager;

    /**
     * Under 1024 bytes the count is printed as is. Below 1 MB it is whole kilobytes, truncated by
     * integer division: 1536 gives "1 KB". Otherwise it is megabytes to one decimal: 5242880 gives
     * "5.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        double d = ((double) bytes) / 1024.0 / 1024.0;
        if (d < 1.0) {
            return (bytes / 1024) + " KB";
        }
        return new DecimalFormat("0.0").format(d) + " MB";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_detail);
        manager = new DeviceExporter(this);
        // Missing string extras become empty strings, so the later isBlank and setText calls never
        // get null.
        String t = getIntent().getStringExtra("label");
        label = t == null ? "" : t;
        String pn = getIntent().getStringExtra("package");
        pkgName = pn == null ? "" : pn;
        // A missing size extra falls back to 0, which formatSize shows as "0 B".
        size = getIntent().getLongExtra("size", 0L);
        String sd = getIntent().getStringExtra("source");
        sourceDir = sd == null ? "" : sd;

        tvLog = findViewById(R.id.tvLog);
        ((TextView) findViewById(R.id.tvBack)).setOnClickListener(new AppDetailClickListener(this, 0));
        ((TextView) findViewById(R.id.tvLabel)).setText(label);
        ((TextView) findViewById(R.id.tvPackage)).setText(pkgName);
        ((TextView) findViewById(R.id.tvSize)).setText(formatSize(size));

        TextView avatar = findViewById(R.id.tvAvatar);
        // The first character of the label becomes the avatar; an empty or blank label falls back
        // to "A".
        String name1 = StringsKt.take(label, 1);
        if (StringsKt.isBlank(name1)) {
            name1 = "A";
        }
        avatar.setText(name1.toUpperCase(Locale.ROOT));

        TextView version = findViewById(R.id.tvVersion);
        // Holds either the version text or a failure result when the package cannot be read
        Object vn;
        long vc;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
            // getLongVersionCode exists from API 28 (P); older devices read the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                vc = info.getLongVersionCode();
            } else {
                vc = info.versionCode;
            }
            vn = info.versionName != null ? info.versionName : "-";
            // For example, versionName "2.1" and code 45 give "2.1（versionCode 45）".
            vn = vn + "（versionCode " + vc + "）";
        } catch (Throwable t2) {
            // Any error, including a package that is not installed, is wrapped as a Failure
            // instead of rethrown.
            vn = KotlinHelpers.createFailure(t2);
        }
        // A Failure is replaced by a "not installed or unreadable" message, so vn is always a
        // String by the cast below.
        if (vn instanceof Failure) {
            vn = "未安装或无法读取";
        }
        version.setText((String) vn);

        ((TextView) findViewById(R.id.btnExport)).setOnClickListener(new AppDetailClickListener(this, 1));
        ((TextView) findViewById(R.id.btnExportInstall)).setOnClickListener(new AppDetailClickListener(this, 2));
    }

    public final void startExport(boolean install) {
        // A blank path or a file that no longer exists stops the export, with a message in the log
        // view and a toast.
        if (StringsKt.isBlank(sourceDir) || !new File(sourceDir).exists()) {
            tvLog.setText("读取不到安装包路径，可能已被系统保护");
            Toast.makeText(this, "无法读取该应用的安装包", Toast.LENGTH_SHORT).show();
            return;
        }
        tvLog.setText("正在导出 " + label + "…");
        // The final false is a flag taken by the AppItem constructor, passed as a constant here.
        AppItem item = new AppItem(label, pkgName, size, sourceDir, false);
        // The install flag is passed through to the task along with the item.
        exportExecutor.execute(new ActionTask(this, item, install));
    }

    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        // shutdown refuses new tasks but lets an export that is already running finish.
        exportExecutor.shutdown();
        super.onDestroy();
    }
}
