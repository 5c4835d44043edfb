/*
 * Runnable that InstallStatusReceiver posts to the installer's main handler to move the install
 * queue on via controller.installNext(). Every mode takes the same path, so mode has no effect at
 * run time; the receiver passes 1 after a success and 2 otherwise.
 */
package app.transfer;

public final class InstallRetryTask implements Runnable {
    public final int mode;
    public final ApkInstaller controller;

    public InstallRetryTask(ApkInstaller controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ApkInstaller controller = this.controller;
        switch (mode) {
            case 0:
                x0.a_2.o("this$0", controller);
                controller.installNext();
                return;
            case 1: {
                x0.a_2.o("this$0", controller);
                controller.installNext();
                return;
            }
            default: {
                x0.a_2.o("this$0", controller);
                controller.installNext();
                return;
            }
        }
    }
}
