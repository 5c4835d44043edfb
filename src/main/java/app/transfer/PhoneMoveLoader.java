/*
 * Runs one of three PhoneMoveActivity actions as a Kotlin no-argument function, chosen by the kind
 * given to the constructor. Kind 0 asks the activity's DeviceExporter for statistics, media, audio
 * and apps, replacing each failed query with a fallback. It also lists the documents and posts a
 * MoveSummaryTask to the main handler. All of that gathering happens on the calling thread and
 * only the results cross to the main thread. Kind 1 calls startInstall, and any other kind calls
 * finishTask, both directly on the calling thread.
 */
package app.transfer;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.Collections;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// 搬家页的后台任务:0 = 汇总各类统计后回主线程填格子,1 = 开始安装,其它 = 结束任务
public final class PhoneMoveLoader extends Lambda implements Function0 {

        public PhoneMoveLoader(PhoneMoveActivity phoneMoveActivity, int i) {
            super(0);
            this.kind = i;
            this.activity = phoneMoveActivity;
        }

        /**
         * Every branch does the same thing: it runs execute and returns Unit.INSTANCE.
         */
        @Override
        public final Object invoke() {
            switch (kind) {
                case 0: {
                    execute();

                    Unit unit = Unit.INSTANCE;

                    return unit;
                }
                case 1: {
                    execute();

                    Unit unit2 = Unit.INSTANCE;

                    return unit2;
                }
                default: {
                    execute();

                    Unit unit3 = Unit.INSTANCE;

                    return unit3;
                }
            }
        }

        public final void execute() {
            switch (kind) {
                case 0: {
                    Object runCatching;
                    Object runCatching2;
                    Object runCatching3;
                    Object runCatching4;
                    try {
                        // Each query has its own try, so one failure does not stop the rest. An
                        // unset manager also ends in a throw inside the try, so it is caught below
                        // and that query falls back like any failing one. The manager field is
                        // read again before every query.
                        DeviceExporter exporter = activity.manager;
                        if (exporter == null) {
                            x0.a_2.A0("manager");
                            throw null;
                        }
                        runCatching = exporter.collectStats();
                    } catch (Throwable th) {
                        runCatching = x0.a_2.F(th);
                    }
                    // Stats falls back to null, which MoveSummaryTask shows as zero counts. The
                    // lists fall back to an empty list.
                    Summary stats = runCatching instanceof Failure ? null : (Summary) runCatching;
                    try {
                        DeviceExporter exporter = activity.manager;
                        if (exporter == null) {
                            x0.a_2.A0("manager");
                            throw null;
                        }
                        runCatching2 = exporter.queryPhotosAndVideos();
                    } catch (Throwable th2) {
                        runCatching2 = x0.a_2.F(th2);
                    }
                    // One shared empty list is the fallback for media, audio and apps.
                    // Collections.emptyList cannot be modified, which is fine because
                    // MoveSummaryTask only reads these lists.
                    Object objEmptyList = Collections.emptyList();
                    List media = (List) (runCatching2 instanceof Failure ? objEmptyList : runCatching2);
                    try {
                        DeviceExporter exporter = activity.manager;
                        if (exporter == null) {
                            x0.a_2.A0("manager");
                            throw null;
                        }
                        runCatching3 = exporter.queryAudio();
                    } catch (Throwable error) {
                        runCatching3 = x0.a_2.F(error);
                    }
                    List audios = (List) (runCatching3 instanceof Failure ? objEmptyList : runCatching3);
                    try {
                        DeviceExporter exporter = activity.manager;
                        if (exporter == null) {
                            x0.a_2.A0("manager");
                            throw null;
                        }
                        runCatching4 = exporter.queryApps();
                    } catch (Throwable error) {
                        runCatching4 = x0.a_2.F(error);
                    }
                    List apps = (List) (runCatching4 instanceof Failure ? objEmptyList : runCatching4);
                    int i = PhoneMoveActivity.REQUEST_CODE;
                    PhoneMoveActivity phoneMoveActivity = activity;
                    // listDocumentFiles is called outside any try, so an exception from it ends the
                    // task and nothing is posted.
                    phoneMoveActivity.mainHandler.post(new MoveSummaryTask(phoneMoveActivity, stats, media, audios, phoneMoveActivity.listDocumentFiles(), apps));

                    break;
                }
                case 1: {
                    int i2 = PhoneMoveActivity.REQUEST_CODE;
                    activity.startInstall();

                    break;
                }
                default: {
                    int i3 = PhoneMoveActivity.REQUEST_CODE;
                    activity.finishTask();

                    break;
                }
            }
        }

        /**
         * Values other than 0 and 1 all select finishTask.
         */
        public final int kind;
        public final PhoneMoveActivity activity;
    }
