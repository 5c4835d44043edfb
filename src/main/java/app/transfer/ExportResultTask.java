/*
 * Reports the outcome of one data export on the MigrationActivity, and runs once the export is
 * done. Every branch completes the progress display first. A non-null file means something was
 * written: the log names the file, adds its size for contacts, call log and SMS, and a success
 * toast follows. A null file only logs that there was nothing to export. The kind selects the
 * data: 0 is contacts, 1 is the calendar, 2 is the call log, and any other value is SMS.
 */
package app.transfer;

import com.velvovan.lantransfer.MigrationActivity;

import java.io.File;

public final class ExportResultTask implements Runnable {
    public final int kind;
    public final MigrationActivity activity;
    public final File file;

    public ExportResultTask(MigrationActivity migrationActivity, File file, int i) {
        this.kind = i;
        this.activity = migrationActivity;
        this.file = file;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MigrationActivity migrationActivity = this.activity;
                File file = this.file;
                migrationActivity.completeProgress();
                if (file != null) {
                    // For contacts, the log also tells the user to open the .vcf on the new phone
                    // to import it in one step.
                    migrationActivity.showLog("通讯录已导出：" + file.getName() + "（" + MigrationActivity.formatSize(file.length()) + "）\n新机点开这个 .vcf 即可一键导入");
                    migrationActivity.showToast("通讯录导出成功");
                    return;
                }
                // The empty case logs a line but shows no toast.
                migrationActivity.showLog("没有可导出的联系人");
                return;
            case 1:
                MigrationActivity migrationActivity2 = this.activity;
                File file2 = this.file;
                migrationActivity2.completeProgress();
                if (file2 != null) {
                    // The calendar log gives no size, only the file name and how to import the
                    // .ics with a calendar app.
                    migrationActivity2.showLog("日历已导出：" + file2.getName() + "\n新机用日历 App 打开 .ics 即可导入");
                    migrationActivity2.showToast("日历导出成功");
                    return;
                }
                migrationActivity2.showLog("没有可导出的日程");
                return;
            case 2:
                MigrationActivity migrationActivity3 = this.activity;
                File file3 = this.file;
                migrationActivity3.completeProgress();
                if (file3 != null) {
                    migrationActivity3.showLog("通话记录已导出：" + file3.getName() + "（" + MigrationActivity.formatSize(file3.length()) + "）");
                    migrationActivity3.showToast("通话记录导出成功");
                    return;
                }
                migrationActivity3.showLog("没有可导出的通话记录");
                return;
            // SMS is the fallback for every kind not listed, and ExportTask posts kind 3 for it.
            default:
                MigrationActivity migrationActivity4 = this.activity;
                File file4 = this.file;
                migrationActivity4.completeProgress();
                if (file4 != null) {
                    migrationActivity4.showLog("短信已导出：" + file4.getName() + "（" + MigrationActivity.formatSize(file4.length()) + "）");
                    migrationActivity4.showToast("短信导出成功");
                    return;
                }
                migrationActivity4.showLog("没有可导出的短信");
                return;
        }
    }
}
