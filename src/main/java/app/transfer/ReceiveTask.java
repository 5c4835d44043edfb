/*
 * Carries out one of two jobs, fixed by the constructor that built it. With the URI-list
 * constructor it copies each shared content URI into a new file in the exporter's station
 * directory, keeps only the files that end up non-empty, and posts a TaskRunnable with the saved
 * list to MainActivity's main handler. With the peer constructor it reports a pairing result: a
 * non-null url marks the peer connected and shows a toast, and a null url marks it failed and
 * shows a connection hint with the diagnostic text. The payload, target and extra fields hold
 * different types depending on the kind.
 */
package app.transfer;

import android.net.Uri;

import com.velvovan.lantransfer.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Result.Failure;

public final class ReceiveTask implements Runnable {
        /**
         * Here payload holds the URIs, extra the exporter and target the list to fill. saved is
         * filled in place and later posted to the main thread.
         */
        public ReceiveTask(ArrayList streams, MainActivity activity, DeviceExporter manager, ArrayList saved) {
            this.kind = 0;
            this.payload = streams;
            this.activity = activity;
            this.extra = manager;
            this.target = saved;
        }

        /**
         * Here payload is the url, which may be null, target is the peer and extra is the
         * diagnostic text.
         */
        public ReceiveTask(String url, MainActivity activity, Peer peer, String diag) {
            this.kind = 1;
            this.payload = url;
            this.activity = activity;
            this.target = peer;
            this.extra = diag;
        }

        @Override
        public final void run() {
            switch (kind) {
                case 0: {
                    var streams = (List) this.payload;
                    var activity = this.activity;
                    var manager = (DeviceExporter) this.extra;
                    var saved = (List) this.target;
                    int i = MainActivity.REQUEST_CODE;
                    x0.a_2.o ("$streams", streams);
                    x0.a_2.o ("this$0", activity);
                    x0.a_2.o ("$manager", manager);
                    x0.a_2.o ("$saved", saved);

                    // 逐个把分享来的 content:// 拷成本地文件,拷贝成功且非空的收集起来
                    for (Uri uri : (Iterable<Uri>) streams) {
                        Object createFailure;
                        Boolean valueOf;
                        x0.a_2.o ("uri", uri);
                        String displayName = manager.queryDisplayName (uri);
                        if (displayName == null) {
                            // A URI with no display name gets a name built from the current time
                            // in milliseconds.
                            displayName = "分享文件_" + System.currentTimeMillis ();
                        }
                        File uniqueFile = DeviceExporter.uniqueFile (manager.stationDir (), displayName);
                        try {
                            InputStream input = manager.context.getContentResolver ().openInputStream (uri);
                            // A null stream skips the copy. The file then counts as saved only if
                            // it already exists with content.
                            if (input != null) {
                                try {
                                    FileOutputStream output = new FileOutputStream (uniqueFile);
                                    try {
                                        x0.a_2.A (input, output, 262144);
                                    } catch (Throwable th) {
                                        try {
                                            throw th;
                                        } catch (Throwable th2) {
                                            x0.a_2.r (output, th);
                                            throw th2;
                                        }
                                    }
                                    x0.a_2.r (output, null);
                                } catch (Throwable th3) {
                                    try {
                                        throw th3;
                                    } catch (Throwable th4) {
                                        x0.a_2.r (input, th3);
                                        throw th4;
                                    }
                                }
                                x0.a_2.r (input, null);
                            }
                            // Success needs a non-empty file, so an empty shared item is dropped
                            // even though its copy finished.
                            createFailure = Boolean.valueOf (uniqueFile.exists () && uniqueFile.length () > 0);
                        } catch (Throwable th5) {
                            createFailure = x0.a_2.F (th5);
                        }
                        // Errors are caught per URI, so one failing URI does not stop the others.
                        // The caught result is tested against Failure, and such a result leaves the
                        // file out of saved.
                        if (createFailure instanceof Failure) {
                            valueOf = Boolean.FALSE;
                        } else {
                            valueOf = (Boolean) createFailure;
                        }
                        if (valueOf) {
                            saved.add (uniqueFile);
                        }
                    }

                    // 回到主线程处理收下的文件
                    activity.mainHandler.post (new androidx.activity.TaskRunnable (activity, 8, saved));


                    break;
                }
                case 1: {
                    var url = (String) this.payload;
                    var activity = this.activity;
                    var peer = (Peer) this.target;
                    var diag = (String) this.extra;
                    x0.a_2.o("this$0", activity);
                    x0.a_2.o("$diag", diag);
                    // A null url means failure. peer is dereferenced only in the failure branch,
                    // so a null peer passes on success.
                    if (url != null) {
                        int i = MainActivity.REQUEST_CODE;
                        activity.setPeerStatus(ConnectState.OK, "连接成功：" + url);
                        activity.showToast("配对成功，可以互传文件了");
                    } else {
                        int i = MainActivity.REQUEST_CODE;
                        activity.setPeerStatus(ConnectState.FAIL, "连接失败：" + peer.name);
                        activity.showConnectionHint(peer, diag);
                    }

                    break;
                }
            }
        }

        public final int kind;
        public final Object payload;
        public final MainActivity activity;
        public final Object target;
        public final Object extra;
    }
