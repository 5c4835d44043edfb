/*
 * Receives PackageInstaller result broadcasts for an ApkInstaller and decides how its install
 * queue goes on. A pending-user-action status opens the system confirmation screen from the
 * EXTRA_INTENT extra. A success first adds one to the controller's succeeded counter. Success and
 * every other status then post an InstallRetryTask to the controller's mainHandler, which calls
 * installNext() on the main thread.
 */
package app.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;

/**
 * 安装结果接收器。成功与失败都切到主线程继续下一个。
 */
public final class InstallStatusReceiver extends BroadcastReceiver {

    public final ApkInstaller controller;

    public InstallStatusReceiver(final ApkInstaller ctrl) {
        controller = ctrl;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        x0.a_2.o("context", context);
        x0.a_2.o("intent", intent);
        // A broadcast without the status extra defaults to STATUS_FAILURE and so takes the failure
        // branch.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller
            .STATUS_FAILURE);

        final ApkInstaller ctrl = controller;
        // 需要用户确认时打开系统的确认界面；没有确认 intent 就直接进下一个
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // NEW_TASK is required when an activity is started from a context that is not an
                // Activity, which ctrl.context may be.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ctrl.context.startActivity(confirm);
                    return;
                } catch (Throwable t) {
                    x0.a_2.F(t);
                }
                return;
            }
            // Called directly on the receiver's thread here, not posted to mainHandler as in the
            // other branches.
            ctrl.installNext();
            return;
        }

        if (status == PackageInstaller.STATUS_SUCCESS) {
            // 安装成功
            ctrl.succeeded++;
            Handler h = ctrl.mainHandler;
            Runnable callback = new InstallRetryTask(ctrl, 1);
            h.post(callback);
        }
        else {
            Handler h2 = ctrl.mainHandler;
            Runnable t2 = new InstallRetryTask(ctrl, 2);
            h2.post(t2);
        }
    }
}
