/*
 * Serves every button of MigrationActivity from one listener, choosing the behaviour by the action
 * code given at construction. Permission buttons request one runtime permission through
 * requestPermissionsThen and pass a MigrationStepTask to run afterwards. Select-all buttons flip
 * an adapter between all and none selected. Export buttons collect the checked items, show
 * progress and run a TransferTask on the activity's ioExecutor. The send button reads the saved
 * peer from PeerStore and uploads the regular files in the exporter's station directory.
 */
package app.transfer;

import android.view.View;

import com.velvovan.lantransfer.MigrationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MigrationClickListener implements View.OnClickListener {
    public final int action;

    public final MigrationActivity activity;

    public MigrationClickListener(MigrationActivity migrationactivity, int action) {
        this.action = action;
        this.activity = migrationactivity;
    }

    @Override
    public final void onClick(View view) {
        // Action codes: 0 closes the screen, 1 call log, 2 SMS, 3 file picker, 4 send, 5 general
        // permission request, 6 contacts. Codes 7–9 are select-all toggles for media, apps and
        // audio, 10–12 export those three, and any other code asks for calendar access.
        switch (action) {
        case 0: {
            x0.a_2.o("this$0", activity);
            activity.finish();
            return;
        }
        case 1: {
            x0.a_2.o("this$0", activity);
            // The number given to MigrationStepTask differs per permission button: 5 for call log,
            // 6 for SMS, 2 for contacts and 4 for calendar.
            var code = new MigrationStepTask(activity, 5);
            activity.requestPermissionsThen(
                new String[]{"android.permission.READ_CALL_LOG"},
                code
            );
            return;
        }
        case 2: {
            x0.a_2.o("this$0", activity);
            var code = new MigrationStepTask(activity, 6);
            activity.requestPermissionsThen(
                new String[]{"android.permission.READ_SMS"},
                code
            );
            return;
        }
        case 3: {
            x0.a_2.o("this$0", activity);
            var mimeTypes = new String[]{"*/*"};
            activity.pickerLauncher.launch(mimeTypes);
            return;
        }
        case 4: {
            x0.a_2.o("this$0", activity);
            String msg;
            PeerStore peerStore = activity.eventLoader;
            // A null peerManager or manager field reaches throw null, which raises a
            // NullPointerException instead of sending.
            if (peerStore == null) {
                x0.a_2.A0("peerManager");
                throw null;
            }
            Peer peer = peerStore.load();
            // With no saved peer the user is told to pair first, and nothing is sent.
            if (peer == null) {
                msg = "还没有配对，请回主页扫码";
            } else {
                DeviceExporter contactLoader = activity.manager;
                if (contactLoader == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                File[] fileArray = contactLoader.stationDir().listFiles();
                List files;
                // listFiles returns null for a missing or unreadable directory, which is treated
                // as an empty list. Subdirectories are skipped, so only regular files are sent.
                if (fileArray != null) {
                    ArrayList fileList = new ArrayList<>();
                    files = fileList;
                    for (File it : fileArray) {
                        if (it.isFile()) {
                            fileList.add(it);
                        }
                    }
                } else {
                    files = Collections.emptyList();
                }
                // The progress text is shown before the upload is queued on ioExecutor, so the
                // click handler returns at once. For example, three files give a message counting
                // 3 files for peer.name.
                if (!files.isEmpty()) {
                    activity.startProgress("正在发送 " + files.size() + " 个文件到 " + peer.name + "…");
                    var task = new androidx.emoji2.text.ActionRunnable(files, activity, peer, 3);
                    activity.ioExecutor.execute(task);
                    return;
                }
                msg = "还没有可发送的文件，先导出内容";
            }
            activity.showToast(msg);
            return;
        }
        case 5: {
            x0.a_2.o("this$0", activity);
            activity.requestPermissions();
            return;
        }
        case 6: {
            x0.a_2.o("this$0", activity);
            var code = new MigrationStepTask(activity, 2);
            activity.requestPermissionsThen(
                new String[]{"android.permission.READ_CONTACTS"},
                code
            );
            return;
        }
        case 7: {
            x0.a_2.o("this$0", activity);
            MediaAdapter adapter = activity.mediaAdapter;
            if (adapter == null) {
                x0.a_2.A0("mediaAdapter");
                throw null;
            }
            // If every item is already checked, target is false and all are cleared. Otherwise all
            // are checked, so a partly checked list becomes fully checked.
            boolean target = !adapter.areAllChecked();
            adapter = activity.mediaAdapter;
            if (adapter == null) {
                x0.a_2.A0("mediaAdapter");
                throw null;
            }
            for (Object it : adapter.items)
                ((MediaItem) it).selected = target;
            // The items are changed directly, so the adapter must be told to redraw and the
            // selection listener must be invoked by hand.
            adapter.notifyDataSetChanged();
            adapter.onSelectionChanged.invoke();
            return;
        }
        case 8: {
            x0.a_2.o("this$0", activity);
            SelectableAdapter adapter = activity.appAdapter;
            if (adapter == null) {
                x0.a_2.A0("appAdapter");
                throw null;
            }
            boolean newState = !adapter.areAllSelected();
            adapter = activity.appAdapter;
            if (adapter == null) {
                x0.a_2.A0("appAdapter");
                throw null;
            }
            // Same toggle rule as the media list, but setAllSelected performs the update.
            adapter.setAllSelected(newState);
            return;
        }
        case 9: {
            x0.a_2.o("this$0", activity);
            SelectableAdapter adapter = activity.audioAdapter;
            if (adapter == null) {
                x0.a_2.A0("audioAdapter");
                throw null;
            }
            boolean newState = !adapter.areAllSelected();
            adapter = activity.audioAdapter;
            if (adapter == null) {
                x0.a_2.A0("audioAdapter");
                throw null;
            }
            adapter.setAllSelected(newState);
            return;
        }
        case 10: {
            x0.a_2.o("this$0", activity);
            MediaAdapter adapter = activity.mediaAdapter;
            if (adapter == null) {
                x0.a_2.A0("mediaAdapter");
                throw null;
            }
            // Only items whose selected flag is set are exported. An empty selection shows a hint
            // instead of starting a task.
            ArrayList selected = new ArrayList<>();
            for (Object element : adapter.items)
                if (((MediaItem) element).selected)
                    selected.add(element);
            if (selected.isEmpty())
                activity.showToast("先勾选照片或视频；可长按滑动，或进全屏页勾选");
            else {
                activity.startProgress("正在导出 " + selected.size() + " 项…");
                // The last TransferTask argument differs by export: 0 for media here, 1 for apps
                // and 2 for audio below.
                var task = new TransferTask(activity, selected, 0);
                activity.ioExecutor.execute(task);
            }
            return;
        }
        case 11: {
            x0.a_2.o("this$0", activity);
            SelectableAdapter adapter = activity.appAdapter;
            if (adapter == null) {
                x0.a_2.A0("appAdapter");
                throw null;
            }
            var selected = adapter.getSelectedItems();
            if (((ArrayList) selected).isEmpty()) activity.showToast("先勾选要导出的应用，或用「全选」");
            else {
                activity.startProgress("正在导出 " + selected.size() + " 个安装包…");
                var task = new TransferTask(activity, selected, 1);
                activity.ioExecutor.execute(task);
            }
            return;
        }
        case 12: {
            x0.a_2.o("this$0", activity);
            SelectableAdapter adapter = activity.audioAdapter;
            if (adapter == null) {
                x0.a_2.A0("audioAdapter");
                throw null;
            }
            var selected = adapter.getSelectedItems();
            if (((ArrayList) selected).isEmpty()) activity.showToast("先勾选录音或音乐");
            else {
                activity.startProgress("正在导出 " + selected.size() + " 个音频…");
                var task = new TransferTask(activity, selected, 2);
                activity.ioExecutor.execute(task);
            }
            return;
        }
        // Any code not handled above requests calendar access.
        default: {
            x0.a_2.o("this$0", activity);
            var code = new MigrationStepTask(activity, 4);
            activity.requestPermissionsThen(
                new String[]{"android.permission.READ_CALENDAR"},
                code
            );
            return;
        }
        }
    }
}
