/*
 * Runnable that applies a background result to an activity's UI, with the four generic fields
 * meaning different things per mode. Mode 0 finishes a send in MainActivity: it reads the success
 * count, sets the peer status to OK or FAIL, then shows either the connection hint or a tally
 * toast. Any other mode fills MigrationActivity after a scan. It sets the contact, event, call-log
 * and SMS counts, loads the media, app and audio lists and the app total, then refreshes the
 * button labels.
 */
package app.transfer;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.MigrationActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

public final class UiUpdateTask implements Runnable {
    public final int mode;
    public final AppCompatActivity target;
    /**
     * In mode 0, peer holds a Ref.IntRef success count, uris the sent URIs, summary the Peer and
     * payload the diagnosis String; in other modes, peer holds the Summary, uris the media list,
     * summary the app list and payload the audio list.
     */
    public final Object peer;
    public final List uris;
    public final Object summary;
    public final Object payload;

    /**
     * payload is typed Serializable, which both a String and an ArrayList satisfy.
     */
    public UiUpdateTask(AppCompatActivity target, Object peer, List uris,
                        Object summary, Serializable payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.peer = peer;
        this.uris = uris;
        this.summary = summary;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        List uris = this.uris;
        Object payload = this.payload;
        Object summary = this.summary;
        Object peer = this.peer;
        AppCompatActivity target = this.target;
        switch (mode) {
            case 0: {
                // 连接/发送结果
                MainActivity activity = (MainActivity) target;
                Ref.IntRef success = (Ref.IntRef) peer;
                Peer remote = (Peer) summary;
                String diag = (String) payload;
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$success", success);
                x0.a_2.o("$uris", uris);
                x0.a_2.o("$peer", remote);
                x0.a_2.o("$diag", diag);
                activity.hasPendingResult = false;
                int sent = success.element;
                String peerName = remote.name;
                ConnectState state;
                StringBuilder builder;
                // Failure means nothing succeeded while something was to be sent: 0 of 3 gives
                // FAIL and the hint, 2 of 3 gives OK and 发送完成：成功 2 / 3, and an empty uris list
                // counts as OK with 0 / 0.
                if (sent == 0 && !uris.isEmpty()) {
                    state = ConnectState.FAIL;
                    builder = new StringBuilder("连接失败：");
                } else {
                    state = ConnectState.OK;
                    builder = new StringBuilder("连接成功：");
                }
                activity.setPeerStatus(state, builder.append(peerName).toString());
                if (success.element == 0 && !uris.isEmpty()) {
                    activity.showConnectionHint(remote, diag);
                } else {
                    activity.showToast("发送完成：成功 " + success.element + " / " + uris.size());
                }
                return;
            }
            default: {
                MigrationActivity activity = (MigrationActivity) target;
                Summary stats = (Summary) peer;
                List apps = (List) summary;
                List audios = (List) payload;
                x0.a_2.o("this$0", activity);
                x0.a_2.o("$summary", stats);
                x0.a_2.o("$media", uris);
                x0.a_2.o("$apps", apps);
                x0.a_2.o("$audios", audios);
                TextView tvContactCount = activity.tvContactCount;
                if (tvContactCount == null) {
                    x0.a_2.A0("tvContactCount");
                    throw null;
                }
                // The four counts come from the Summary, not from the lists passed with it.
                tvContactCount.setText(stats.contacts + " 位联系人");
                TextView tvEventCount = activity.tvEventCount;
                if (tvEventCount == null) {
                    x0.a_2.A0("tvEventCount");
                    throw null;
                }
                tvEventCount.setText(stats.events + " 条日程");
                TextView tvCallCount = activity.tvCallCount;
                if (tvCallCount == null) {
                    x0.a_2.A0("tvCallCount");
                    throw null;
                }
                tvCallCount.setText(stats.callLogs + " 条记录");
                TextView tvSmsCount = activity.tvSmsCount;
                if (tvSmsCount == null) {
                    x0.a_2.A0("tvSmsCount");
                    throw null;
                }
                tvSmsCount.setText(stats.sms + " 条短信");
                MediaAdapter mediaAdapter = activity.mediaAdapter;
                if (mediaAdapter == null) {
                    x0.a_2.A0("mediaAdapter");
                    throw null;
                }
                ArrayList items = mediaAdapter.items;
                // The adapter's own list is cleared and refilled in place, then
                // notifyDataSetChanged redraws every row and onSelectionChanged reports the new
                // selection.
                items.clear();
                items.addAll(uris);
                mediaAdapter.notifyDataSetChanged();
                mediaAdapter.onSelectionChanged.invoke();
                SelectableAdapter appAdapter = activity.appAdapter;
                if (appAdapter == null) {
                    x0.a_2.A0("appAdapter");
                    throw null;
                }
                appAdapter.setItems(apps);
                SelectableAdapter audioAdapter = activity.audioAdapter;
                if (audioAdapter == null) {
                    x0.a_2.A0("audioAdapter");
                    throw null;
                }
                audioAdapter.setItems(audios);
                TextView tvAppCount = activity.tvAppCount;
                if (tvAppCount == null) {
                    x0.a_2.A0("tvAppCount");
                    throw null;
                }
                // The app total comes from stats.apps, not from the size of the apps list just
                // set.
                tvAppCount.setText("共 " + stats.apps + " 个可导出应用");
                // Labels are refreshed last, after every adapter holds its new list.
                activity.updateButtonLabels();
                return;
            }
        }
    }
}
