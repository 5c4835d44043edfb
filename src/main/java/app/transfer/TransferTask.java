/*
 * Does export work for MigrationActivity as a Runnable, and ResultHandler queues the document kind
 * on ioExecutor. Kinds 0, 1 and 2 pass the selected images, apps or audio to DeviceExporter, which
 * writes them into its station directory and reports through a ThrottledProgressCallback. The
 * remaining kind copies document Uris one by one through the ContentResolver. Every branch ends by
 * posting an ExportDoneTask with the count done to mainHandler, so the finishing work runs on that
 * handler.
 */
package app.transfer;

import android.net.Uri;

import com.velvovan.lantransfer.MigrationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.jvm.internal.Ref;

public final class TransferTask implements Runnable {

    /** 任务所属的页面 */
    public final MigrationActivity activity;

    /** 要处理的条目：选中项或文档 Uri，由 {@link #kind} 决定 */
    public final List items;

    /** 决定 run() 里走哪段逻辑 */
    public final int kind;

    public TransferTask(MigrationActivity activity, List items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        int kind = this.kind;
        List items = this.items;
        final MigrationActivity activity = this.activity;
        switch (kind) {

            case 0: {
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$selected", items);
                // A fresh mutable long for each run, handed to the progress callback for its own
                // use.
                Ref.LongRef holder = new Ref.LongRef();
                DeviceExporter manager = activity.manager;
                if (manager == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                int exported = manager.copyImages(manager.stationDir(), items,
                        new ThrottledProgressCallback(holder, activity, 2));
                // ExportDoneTask receives the count from copyImages together with this branch's
                // code, 0. Each branch passes a different code.
                activity.mainHandler.post(new ExportDoneTask(exported, 0, activity));
                return;
            }

            case 1: {
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$selected", items);
                Ref.LongRef holder = new Ref.LongRef();
                DeviceExporter manager = activity.manager;
                if (manager == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                // copyApps is a static call, but the manager is still needed for stationDir.
                int exported = DeviceExporter.copyApps(manager.stationDir(), items,
                        new ThrottledProgressCallback(holder, activity, 0));
                activity.mainHandler.post(new ExportDoneTask(exported, 2, activity));
                return;
            }

            case 2: {
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$selected", items);
                Ref.LongRef holder = new Ref.LongRef();
                DeviceExporter manager = activity.manager;
                if (manager == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                int exported = manager.copyAudio(manager.stationDir(), items,
                        new ThrottledProgressCallback(holder, activity, 1));
                activity.mainHandler.post(new ExportDoneTask(exported, 3, activity));
                return;
            }

            default: {
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$uris", items);
                DeviceExporter manager = activity.manager;
                if (manager == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                File stationDir = manager.stationDir();
                InstallProgressCallback report = new InstallProgressCallback(activity, 0);
                // Creates the directory before any FileOutputStream opens a file inside it, and
                // leaves an existing directory as it is.
                stationDir.mkdirs();
                int idx = 0;
                int copied = 0;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    // idx is incremented before use, so progress is 1-based: three Uris report
                    // 1/3, 2/3 and 3/3.
                    int i0 = idx++;
                    // i0 can only be negative if the counter wrapped past Integer.MAX_VALUE.
                    if (i0 < 0) {
                        x0.a_2.y0();
                        throw null;
                    }
                    Uri uri = (Uri) it.next();
                    String name = manager.queryDisplayName(uri);
                    // Falls back to a name stamped with the current time when the provider gives
                    // no display name.
                    if (name == null) name = "文档_" + System.currentTimeMillis();
                    File target = DeviceExporter.uniqueFile(stationDir, name);
                    // 复制过程中的任何异常都记为失败，不中断整批
                    Object obj;
                    try {
                        InputStream input = manager.context.getContentResolver().openInputStream(uri);
                        // A null stream writes nothing, and the check below then decides from
                        // whatever is at target.
                        if (input != null) {
                            try {
                                FileOutputStream output = new FileOutputStream(target);
                                // The inner try handles the output stream and the outer one the
                                // input stream. Each rethrows after its cleanup call so the
                                // failure reaches the outer catch.
                                try {
                                    x0.a_2.A(input, output, 262144);
                                } catch (Throwable th) {
                                    x0.a_2.r(output, th);
                                    throw th;
                                }
                                x0.a_2.r(output, null);
                            } catch (Throwable th) {
                                x0.a_2.r(input, th);
                                throw th;
                            }
                            x0.a_2.r(input, null);
                        }
                        // A file that exists but is empty also counts as a failure, so an empty
                        // document is never counted as copied.
                        obj = target.exists() && target.length() > 0L;
                    } catch (Throwable th) {
                        obj = x0.a_2.F(th);
                    }
                    Boolean bool = Boolean.FALSE;
                    // A Failure outcome from the catch branch counts as a failed copy.
                    if (obj instanceof Failure) obj = bool;
                    boolean ok = ((Boolean) obj).booleanValue();
                    if (!ok) {
                        // A failed copy's file is removed, and any error from delete is ignored so
                        // the loop keeps going.
                        try { target.delete(); } catch (Throwable ignored) { x0.a_2.F(ignored); }
                    }
                    if (ok) copied++;
                    // Progress is reported after every Uri, whether or not its copy worked.
                    report.reportProgress(idx, items.size(), name);
                }
                // Only successful copies are counted for the completion task.
                activity.mainHandler.post(new ExportDoneTask(copied, 1, activity));
                return;
            }
        }
    }

}
