/*
 * Routes clicks on the PhoneMoveActivity screen through one listener class, where the action code
 * given at construction picks the branch that onClick runs. Any code outside 0 to 10 finishes the
 * activity. The branches work on shared activity state, such as peer, cancelled, the category list
 * and mainHandler with its pollTask. They also call activity methods to change the step, open
 * files, start scanning or request permissions. Case 9 refuses to go on while peer is null, so a
 * peer must be set before a transfer can start.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.ScanOptions;
import com.velvovan.lantransfer.MigrationActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class PhoneMoveClickListener implements View.OnClickListener {

    /** 点击回调所属的页面，由 {@link #action} 决定执行哪个动作 */
    public final PhoneMoveActivity activity;

    /** 决定 onClick 里走哪段逻辑 */
    public final int action;

    public PhoneMoveClickListener(PhoneMoveActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int action = this.action;
        final PhoneMoveActivity activity = this.activity;
        switch (action) {

            case 0: {
                // 清空已扫描的设备，切到二维码页
                x0.a_2.o("this$0", activity);
                // Dropping the peer means a later case 9 click asks for a new scan.
                activity.peer = null;
                activity.showStep(TransferStep.QR);
                activity.mainHandler.post(new TransferPoller(activity, 1));
                // Records when the QR step was shown, between the two poller posts.
                activity.openedAt = System.currentTimeMillis();
                activity.mainHandler.post(new TransferPoller(activity, 2));
                return;
            }

            case 1: {
                x0.a_2.o("this$0", activity);
                activity.openLatestFile("vcf");
                return;
            }

            case 2: {
                x0.a_2.o("this$0", activity);
                activity.openLatestFile("apk");
                return;
            }

            case 3: {
                x0.a_2.o("this$0", activity);
                // 扫码入口：启动二维码扫描界面
                ActivityResultLauncher launcher = activity.scanLauncher;
                ScanOptions options = new ScanOptions();
                // Restricting the scan to QR codes means other barcode types are not returned. The
                // beep is off and the scanner is allowed to rotate.
                options.setDesiredBarcodeFormats("QR_CODE");
                options.setPrompt("对准新设备上的二维码");
                options.setBeepEnabled(false);
                options.setOrientationLocked(false);
                // The scan result goes to whatever callback scanLauncher was registered with, not
                // to this listener.
                launcher.launch(options);
                return;
            }

            case 4: {
                x0.a_2.o("this$0", activity);
                activity.startActivity(new Intent(activity, MigrationActivity.class));
                return;
            }

            case 5: {
                x0.a_2.o("this$0", activity);
                // Actions 5, 6 and 10 stop the same way: the stop flag is raised and queued
                // pollTask runs are removed before returning to the role stage.
                activity.cancelled = true;
                activity.mainHandler.removeCallbacks(activity.pollTask);
                activity.showStep(TransferStep.ROLE);
                return;
            }

            case 6: {
                x0.a_2.o("this$0", activity);
                activity.cancelled = true;
                activity.mainHandler.removeCallbacks(activity.pollTask);
                activity.showStep(TransferStep.ROLE);
                return;
            }

            case 7: {
                x0.a_2.o("this$0", activity);
                activity.checkPermissionsAndStart();
                return;
            }

            case 8: {
                x0.a_2.o("this$0", activity);
                // 切换全选：有一项没选中就全选，否则全不选
                java.util.List available = new ArrayList();
                // Categories with a count of zero are left out, so they neither block select-all
                // nor get checked.
                for (Object o : activity.categories) {
                    if (((Cat) o).count > 0) {
                        available.add(o);
                    }
                }
                Iterator ait = available.iterator();
                // Starts true, so when no category has a nonzero count the target below is false
                // and nothing changes.
                boolean allChecked = true;
                while (ait.hasNext()) {
                    if (!((Cat) ait.next()).checked) {
                        allChecked = false;
                        break;
                    }
                }
                // Example: counts are 5, 0 and 3, and only the first is checked. One available
                // item is unchecked, so target is true, and both nonzero categories become checked
                // while the empty one stays as it was.
                boolean target = !allChecked;
                Iterator it = activity.categories.iterator();
                while (it.hasNext()) {
                    Cat item = (Cat) it.next();
                    if (item.count > 0) {
                        item.checked = target;
                    }
                }
                // A redraw is needed because only the Cat objects were changed.
                activity.renderCategories();
                return;
            }

            case 9: {
                x0.a_2.o("this$0", activity);
                String err;
                // The checks run in order: peer, then selection, then permissions. The first one
                // that fails ends the click with a toast or a permission request.
                if (activity.peer == null) {
                    err = "请先扫描新设备的二维码";
                } else {
                    if (activity.selectedCategories().isEmpty()) {
                        activity.toast("至少选择一类要搬的数据");
                        return;
                    }
                    ArrayList selTypes = activity.missingPermissions();
                    if (selTypes.isEmpty()) {
                        activity.showTransferWarning();
                        return;
                    }
                    // 还有待申请的项：先记下后续动作，再交给启动器
                    activity.pendingAction = new PickResultCallback(activity, 1);
                    // The launcher takes the missing permission names as a String array.
                    activity.permissionLauncher.launch((String[]) selTypes.toArray(new String[0]));
                    return;
                }
                activity.toast(err);
                return;
            }

            case 10: {
                x0.a_2.o("this$0", activity);
                activity.cancelled = true;
                activity.mainHandler.removeCallbacks(activity.pollTask);
                activity.showStep(TransferStep.ROLE);
                return;
            }

            default: {
                x0.a_2.o("this$0", activity);
                ((Activity) activity).finish();
                return;
            }
        }
    }

}
