/*
 * Installs a list of APK files one after another through the platform PackageInstaller. start
 * registers resultReceiver for the install-result broadcast and then calls installNext.
 * installNext takes the next file, reports its 1-based position through progressCallback, and
 * stages and commits it with installApk. A file that fails to stage or commit makes installNext
 * post InstallRetryTask on mainHandler after 400 ms. Once index reaches the list size,
 * doneCallback gets succeeded and the file count.
 */
package app.transfer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.support.KtRuntime;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ApkInstaller {
    public final AppCompatActivity context;
    public final Function2 doneCallback;
    public final List files;
    /**
     * Count of files already taken from files. It is also the position of the next file to read,
     * and after the increment it is the requestCode for that file's PendingIntent.
     */
    public int index;
    public final Handler mainHandler;
    public final Function3 progressCallback;
    public final InstallStatusReceiver resultReceiver;
    public int succeeded;
    public boolean busy = false;

    public ApkInstaller(PhoneMoveActivity phoneMoveActivity, List files, InstallProgressCallback installProgressCallback, PhoneMoveProgressTask phoneMoveProgressTask) {
        KtRuntime.checkNotNullParameter("files", files);
        this.context = phoneMoveActivity;
        this.files = files;
        this.progressCallback = installProgressCallback;
        this.doneCallback = phoneMoveProgressTask;
        // Bound to the main looper, so the delayed task posted by installNext runs on the UI
        // thread whatever thread called installNext.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resultReceiver = new InstallStatusReceiver(this);
    }

    /**
     * Registers resultReceiver for the install results and starts with the first file.
     */
    public final void start() {
        this.busy = true;
        IntentFilter filter = new IntentFilter("com.velvovan.lantransfer.INSTALL_RESULT");
        // From API 33 a runtime receiver must say whether other apps may reach it. The results come
        // through this app's own PendingIntent, so it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.resultReceiver, filter);
        }
        installNext();
    }

    /**
     * Stages one APK into a new full-install session and commits it. The outcome arrives later as
     * the INSTALL_RESULT broadcast, not as a return value. Any I/O or commit error is thrown to
     * the caller, and installNext turns it into a failed attempt.
     */
    public final void installApk(File file, int requestCode) throws IOException {
        AppCompatActivity baseActivity = this.context;
        PackageInstaller packageInstaller = baseActivity.getPackageManager().getPackageInstaller();
        KtRuntime.checkNotNullExpressionValue("getPackageInstaller(...)", packageInstaller);
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Declaring the size up front lets the installer check free space before any bytes are
        // written. The same length bounds the single stream named base.apk.
        sessionParams.setSize(file.length());
        int sessionId = packageInstaller.createSession(sessionParams);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        KtRuntime.checkNotNullExpressionValue("openSession(...)", session);
        OutputStream output = session.openWrite("base.apk", 0L, file.length());
        try {
            FileInputStream input = new FileInputStream(file);
            try {
                // Copies in 256 KiB chunks.
                KtRuntime.copyTo(input, output, 262144);
            } catch (Throwable error) {
                KtRuntime.closeFinally(input, error);
                throw error;
            }
            KtRuntime.closeFinally(input, null);
            // fsync makes the written bytes durable in the session before commit reads them.
            session.fsync(output);
        } catch (Throwable error) {
            KtRuntime.closeFinally(output, error);
            // A session that failed to stage is given up, so its storage is released.
            session.abandon();
            throw error;
        }
        KtRuntime.closeFinally(output, null);
        // setPackage makes the broadcast explicit to this app, which matches the not-exported
        // receiver registered in start.
        Intent resultIntent = new Intent("com.velvovan.lantransfer.INSTALL_RESULT").setPackage(baseActivity.getPackageName());
        KtRuntime.checkNotNullExpressionValue("setPackage(...)", resultIntent);
        try {
            // The requestCode differs per file, so each commit gets its own PendingIntent instead
            // of reusing an earlier one. FLAG_MUTABLE lets the installer add its status extras to
            // the intent.
            session.commit(PendingIntent.getBroadcast(baseActivity, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        } catch (Throwable error) {
            session.abandon();
            throw error;
        }
        // Closing only releases this handle. The committed session carries on in the system.
        session.close();
    }

    /**
     * For three files, the first call sees index 0, sets index to 1, reports (1, 3, name) and
     * commits with requestCode 1. The fourth call sees index 3 and calls doneCallback instead. An
     * empty list ends at once with (succeeded, 0).
     */
    public final void installNext() {
        int current = this.index;
        List list = this.files;
        if (current >= list.size()) {
            this.doneCallback.invoke(Integer.valueOf(this.succeeded), Integer.valueOf(list.size()));
            return;
        }
        File file = (File) list.get(this.index);
        int next = this.index + 1;
        this.index = next;
        Integer total = Integer.valueOf(list.size());
        String name = file.getName();
        KtRuntime.checkNotNullExpressionValue("getName(...)", name);
        this.progressCallback.invoke(Integer.valueOf(next), total, name);
        Object result;
        try {
            installApk(file, this.index);
            result = Boolean.TRUE;
        } catch (Throwable error) {
            result = KtRuntime.createFailure(error);
        }
        // A thrown exception becomes a Failure, which is mapped to false here. Only a file whose
        // commit was handed to the installer counts as started.
        Object fallback = Boolean.FALSE;
        if (result instanceof Failure) {
            result = fallback;
        }
        // On success this method schedules nothing further.
        if (((Boolean) result).booleanValue()) {
            return;
        }
        this.mainHandler.postDelayed(new InstallRetryTask(this, 0), 400L);
    }
}
