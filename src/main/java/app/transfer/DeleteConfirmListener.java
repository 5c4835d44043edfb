/*
 * Lets the user confirm one of three actions in a dialog and then carries it out, choosing by the
 * kind given to the constructor: delete one file, delete a batch, or ask again for missing
 * permissions. The two Object fields are cast only inside onClick, so a kind that does not match
 * its arguments fails with ClassCastException when the button is pressed, not when the listener is
 * built. The delete actions report through a toast and then have MainActivity reload its file
 * list.
 */
package app.transfer;

import android.content.DialogInterface;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;

import java.io.File;
import java.util.List;

// 确认对话框的点击监听,按类型区分:
//   0 = 删单个文件(first: File, second: MainActivity)
//   1 = 批量删文件(first: List<File>, second: MainActivity)
//   其它 = 重新申请缺失的权限(first: PhoneMoveActivity, second: List<String>)
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
        public final Object first;
        public final Object second;

        public DeleteConfirmListener(Object obj, int i, Object obj2) {

            this.kind = i;

            this.first = obj;

            this.second = obj2;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            int i2 = this.kind;

            Object obj = this.second;

            Object obj2 = this.first;

            switch (i2) {
                case 0: {
                    var target = (File) obj2;
                    var main = (MainActivity) obj;

                    int i3 = MainActivity.REQUEST_CODE;
                    x0.a_2.o("$file", target);
                    x0.a_2.o("this$0", main);
                    // File.delete returns false instead of throwing when the file is gone or
                    // cannot be removed, so a failure shows only the error toast and leaves the
                    // list unrefreshed.
                    if (target.delete()) {
                        main.showToast("已删除");
                        main.refreshFileList();
                    } else {
                        main.showToast("删除失败");
                    }

                    break;
                }
                case 1: {
                    var files = (List) obj2;
                    var main = (MainActivity) obj;

                    int i4 = MainActivity.REQUEST_CODE;
                    x0.a_2.o("$list", files);
                    x0.a_2.o("this$0", main);
                    int deleted = 0;
                    // Failed deletions are skipped silently. For three files where one cannot be
                    // removed, the toast reports 2.
                    for (File file : (Iterable<File>) files) {
                        if (file.delete()) deleted++;
                    }
                    main.showToast("已删除 " + deleted + " 个文件");
                    FileListAdapter adapter = main.adapter;
                    if (adapter == null) {
                        x0.a_2.A0("adapter");
                        throw null;
                    }
                    // Selection is cleared before refreshFileList and updateMultiSelectUi run, so
                    // both see an adapter that is out of selection mode and has nothing selected.
                    adapter.selectionMode = false;
                    adapter.selectedPaths.clear();
                    adapter.notifyDataSetChanged();
                    main.refreshFileList();
                    main.updateMultiSelectUi();

                    break;
                }
                default: {
                    var activity = (PhoneMoveActivity) obj2;
                    var missing = (List) obj;

                    int i6 = PhoneMoveActivity.REQUEST_CODE;
                    x0.a_2.o("this$0", activity);
                    x0.a_2.o("$missing", missing);
                    // The dialog reference is dropped first, and the permission list is turned
                    // into a String array for the launch.
                    activity.permissionDialog = null;
                    activity.permissionLauncher.launch(missing.toArray(new String[0]));

                    break;
                }
            }
        }

        public final int kind;
    }
