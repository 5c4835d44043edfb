/*
 * Kotlin zero-argument function object that runs one step of MigrationActivity, chosen by mode in
 * runStep(). Step 0 gathers a Summary plus media, app and audio lists from the activity's manager
 * on the calling thread, then posts a UiUpdateTask to the main handler to display them. Steps 2,
 * 4, 5 and 6 show a progress message and hand an ExportTask to the activity's ioExecutor. Modes 1
 * and 3, and any other value, only refresh the button labels.
 */
package app.transfer;

import com.velvovan.lantransfer.MigrationActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs one migration step chosen by mode. invoke() ignores mode, always calls runStep() and returns the
 * same shared value.
 */
public final class MigrationStepTask extends Lambda implements Function0 {
    public final int mode;
    public final MigrationActivity activity;

    public MigrationStepTask(MigrationActivity activity, int mode) {
        // Arity 0 matches the Function0 interface.
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (mode) {
            case 0:
                runStep();
                return result;
            case 1:
                runStep();
                return result;
            case 2:
                runStep();
                return result;
            case 3:
                runStep();
                return result;
            case 4:
                runStep();
                return result;
            case 5:
                runStep();
                return result;
            case 6:
                runStep();
                return result;
            default:
                runStep();
                return result;
        }
    }

    public final void runStep() {
        int mode = this.mode;
        MigrationActivity activity = this.activity;
        switch (mode) {

            // ══ 0. 扫描 ══
            case 0: {
                // manager is re-read and null-checked before each of the four queries; if it is
                // null, its name goes to x0.a_2.A0 and throw null ends the step with a
                // NullPointerException.
                DeviceExporter exporter = activity.manager;
                if (exporter == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                Summary summary = exporter.collectStats();

                // 同时拿媒体、应用和音频列表
                DeviceExporter app = activity.manager;
                if (app == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                List media = app.queryPhotosAndVideos();
                DeviceExporter app2 = activity.manager;
                if (app2 == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                List apps = app2.queryApps();
                DeviceExporter app3 = activity.manager;
                if (app3 == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                ArrayList audios = app3.queryAudio();

                // UiUpdateTask mode 1 takes its non-zero branch, which reads the arguments as peer
                // = summary, uris = media, summary = apps and payload = audios; the ArrayList fits
                // the Serializable payload parameter.
                activity.mainHandler.post(new UiUpdateTask(activity, summary, media, apps, audios, 1));
                return;
            }

            case 1: {
                activity.updateButtonLabels();
                return;
            }

            // ══ 2. 导出联系人 ══
            case 2: {
                // The progress message goes up before the export is queued, so it is visible
                // before the background work starts.
                activity.startProgress("正在导出通讯录…");
                // ExportTask modes do not follow the step numbers: contacts use 0, SMS 1, calendar
                // 2 and call log 3.
                ExportTask exportTask = new ExportTask(activity, 0);
                activity.ioExecutor.execute(exportTask);
                return;
            }

            case 3: {
                activity.updateButtonLabels();
                return;
            }

            // ══ 4. 导出日历 ══
            case 4: {
                activity.startProgress("正在打包日历…");
                ExportTask exportTask2 = new ExportTask(activity, 2);
                activity.ioExecutor.execute(exportTask2);
                return;
            }

            // ══ 5. 导出通话记录 ══
            case 5: {
                activity.startProgress("正在导出通话记录…");
                ExportTask exportTask3 = new ExportTask(activity, 3);
                activity.ioExecutor.execute(exportTask3);
                return;
            }

            // ══ 6. 导出短信 ══
            case 6: {
                activity.startProgress("正在导出短信…");
                ExportTask exportTask4 = new ExportTask(activity, 1);
                activity.ioExecutor.execute(exportTask4);
                return;
            }

            default: {
                activity.updateButtonLabels();
                return;
            }
        }
    }
}
