/*
 * Receives activity results for MigrationActivity, where kind tells which launcher the instance
 * serves and therefore how to cast the result. Kind 0 takes a permission map and refreshes the
 * banner and lists. It then runs the pending callback, shows a toast or sends the user to
 * settings. Kind 1 takes picked document Uris and queues a TransferTask of kind 3 on ioExecutor.
 * Other kinds read a long array of chosen ids from the returned Intent and make mediaAdapter's
 * selection match it.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.velvovan.lantransfer.MigrationActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class ResultHandler implements ActivityResultCallback {

    /** 回调所属的页面 */
    public final MigrationActivity activity;

    /** 决定 onActivityResult 里走哪段逻辑 */
    public final int kind;

    public ResultHandler(MigrationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(Object result) {
        int kind = this.kind;
        final MigrationActivity activity = this.activity;
        switch (kind) {

            case 0: {
                Map result0 = (Map) result;
                // 权限申请的结果：{权限: 是否同意}
                x0.a_2.o("this$0", activity);
                x0.a_2.o("result", result0);
                // The callback is taken and the field cleared first, so it runs at most once and a
                // later result cannot reuse it.
                Function0 callback = activity.pendingPermissionCallback;
                activity.pendingPermissionCallback = null;
                // The banner and lists refresh whatever the answer was, because any subset of the
                // permissions may have changed.
                activity.updatePermissionBanner();
                activity.loadAll();

                // 全部同意时执行挂起的回调
                if (!result0.isEmpty() && !(result0.values() instanceof Collection && ((Collection) result0.values()).isEmpty())) {
                    boolean all = true;
                    java.util.Iterator it = result0.values().iterator();
                    while (it.hasNext()) {
                        // A single refusal is enough to skip the callback.
                        if (!((Boolean) it.next()).booleanValue()) { all = false; break; }
                    }
                    if (all) {
                        if (callback != null) {
                            callback.invoke();
                        }
                        return;
                    }
                }
                // The permissions are checked again from their current state instead of relying on
                // the map.
                List<String> missing = activity.getMissingPermissions();
                if (missing.isEmpty()) {
                    activity.showToast("部分权限未授权，对应数据将读不到");
                    return;
                }
                // 检查是否有 "不再询问" 被勾选（用户在系统弹窗里点了"不再询问"）
                // shouldShowRequestPermissionRationale 对 "不再询问" 的权限返回 false,
                // 这是区分"第一次拒绝"和"永久拒绝"的标准判据
                boolean anyPermanentlyDenied = false;
                java.util.Iterator mit = missing.iterator();
                while (mit.hasNext()) {
                    if (!activity.shouldShowRequestPermissionRationale((String) mit.next())) { anyPermanentlyDenied = true; break; }
                }
                if (!anyPermanentlyDenied) {
                    // 普通拒绝：不弹打扰式对话框，只 Toast 一句
                    activity.showToast("部分权限未授权，对应数据将读不到");
                    return;
                }
                // 有权限被"永久拒绝"（不再询问）：这时弹窗引导去 App 设置页
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("权限已被拒绝");
                dialog.setMessage("你点了「不再询问」，需要到系统设置里手动打开「极速快传」的读取权限。");
                dialog.setPositiveButton("去设置", new SettingsDialogListener(activity, 1));
                // A null listener leaves the negative button to just dismiss the dialog.
                dialog.setNegativeButton("知道了", null);
                dialog.show();
                return;
            }

            case 1: {
                List<Uri> uris = (List<Uri>) result;
                // 文档多选回调：在后台复制到本地目录
                x0.a_2.o("this$0", activity);
                x0.a_2.o("uris", uris);
                // An empty list starts no progress display and no task.
                if (!uris.isEmpty()) {
                    activity.startProgress("正在复制 " + uris.size() + " 个文档…");
                    // Kind 3 falls into the default branch of TransferTask.run, which copies each
                    // document into the station directory.
                    activity.ioExecutor.execute(new TransferTask(activity, uris, 3));
                }
                return;
            }

            // Any other kind: the result is an ActivityResult with the result code and the
            // returned Intent.
            default: {
                ActivityResult result0 = (ActivityResult) result;
                // startActivityForResult回调的结果
                x0.a_2.o("this$0", activity);
                x0.a_2.o("result", result0);
                // A result code other than RESULT_OK, a missing Intent or a missing selected_ids
                // extra leaves the selection untouched.
                if (result0.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result0.getData();
                    if (data != null) {
                        long[] ids = data.getLongArrayExtra("selected_ids");
                        if (ids != null) {
                            MediaAdapter adapter = activity.mediaAdapter;
                            if (adapter == null) {
                                x0.a_2.A0("mediaAdapter");
                                throw null;
                            }
                            Set set;
                            // Zero or one id uses a fixed empty or single-element set, and larger
                            // arrays are copied into a LinkedHashSet of boxed longs.
                            if (ids.length == 0) {
                                set = Collections.emptySet();
                            } else if (ids.length == 1) {
                                set = Collections.singleton(ids[0]);
                                x0.a_2.n("singleton(...)", set);
                            } else {
                                set = new LinkedHashSet(x0.a_2.Z(ids.length));
                                for (long l : ids) {
                                    set.add(l);
                                }
                            }
                            boolean changed = false;
                            java.util.Iterator it = adapter.items.iterator();
                            while (it.hasNext()) {
                                MediaItem item = (MediaItem) it.next();
                                // Items whose id is absent are deselected, so the returned ids
                                // replace the selection rather than add to it. For example, ids 4
                                // and 9 over items 4 off, 7 on and 9 on turn 4 on and 7 off.
                                boolean want = set.contains(item.id);
                                if (item.selected != want) {
                                    item.selected = want;
                                    changed = true;
                                }
                            }
                            // The full redraw and the callback happen only if at least one item
                            // changed.
                            if (changed) {
                                adapter.notifyDataSetChanged();
                                adapter.onSelectionChanged.invoke();
                            }
                        }
                    }
                }
                return;
            }
        }
    }

}
