/*
 * A Runnable that reports the end of a media export on a MigrationActivity. It first completes the
 * progress display, then writes a log line and a toast that both carry the file count. The kind
 * picks the wording: 0 for photos and videos, 1 for notes and documents, 2 for apps (counted in
 * APKs) and 3 for audio.
 */
package app.transfer;

import com.velvovan.lantransfer.MigrationActivity;

public final class ExportDoneTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int count;

    /**
     * The first argument is the count and the second is the kind, the reverse of the field order,
     * so callers must pass them in that order.
     */
    public ExportDoneTask(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.count = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        int i2 = this.count;
        Object obj = this.target;
        switch (i) {
            case 0:
                // The target must be a MigrationActivity for kinds 0 to 3; any other object throws
                // ClassCastException here.
                MigrationActivity activity = (MigrationActivity) obj;
                activity.completeProgress();
                activity.showLog("照片视频导出完成：" + i2 + " 个文件");
                activity.showToast("导出完成：" + i2 + " 个文件");
                return;
            case 1:
                MigrationActivity activity2 = (MigrationActivity) obj;
                activity2.completeProgress();
                activity2.showLog("笔记文档导出完成：" + i2 + " 个文件");
                activity2.showToast("导出完成：" + i2 + " 个");
                return;
            case 2:
                MigrationActivity activity3 = (MigrationActivity) obj;
                activity3.completeProgress();
                activity3.showLog("应用导出完成：" + i2 + " 个 APK");
                activity3.showToast("导出完成：" + i2 + " 个 APK");
                return;
            case 3:
                MigrationActivity activity4 = (MigrationActivity) obj;
                activity4.completeProgress();
                activity4.showLog("音频导出完成：" + i2 + " 个文件");
                activity4.showToast("导出完成：" + i2 + " 个文件");
                return;
            // Any other kind neither completes the progress display nor shows a message.
            default:
                return;
        }
    }
}
