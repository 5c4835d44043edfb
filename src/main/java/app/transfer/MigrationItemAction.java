/*
 * Callback for MigrationActivity whose mode picks the behaviour. Mode 1 receives an AudioItem and
 * opens it in an external player; every other mode receives a list position and passes it to
 * onItemSelected. There, modes 0, 2 and 4 reset the matching drag tracker and mark the item at
 * that position selected, mode 3 opens the media viewer, and any other value opens the detail
 * screen for the app at that position. The activity's adapters and trackers must be initialised
 * before the first call.
 */
package app.transfer;

import android.content.Intent;

import app.result.NullCheck;
import app.support.KtRuntime;

import com.velvovan.lantransfer.AppDetailActivity;
import com.velvovan.lantransfer.MigrationActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MigrationItemAction extends Lambda implements Function1 {
    /**
     * Fixed at construction. invoke and onItemSelected both switch on it, so it decides both the
     * argument type invoke expects and the action taken.
     */
    public final int mode;
    public final MigrationActivity activity;

    public MigrationItemAction(MigrationActivity migrationActivity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = migrationActivity;
    }

    /**
     * Returns Unit in every mode. For modes other than 1, obj must be a Number, or the cast throws
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                onItemSelected(((Number) obj).intValue());
                return unit;
            // Opens the clip in an external player through a chooser. FLAG_GRANT_READ_URI_PERMISSION
            // lets the chosen app read the item's URI.
            case 1: {
                AudioItem audioItem = (AudioItem) obj;
                KtRuntime.checkNotNullParameter("item", audioItem);
                MigrationActivity migrationActivity = this.activity;
                migrationActivity.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(audioItem.uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Object result;
                try {
                    migrationActivity.startActivity(Intent.createChooser(intent, "试听"));
                    result = unit;
                } catch (Throwable error) {
                    result = KtRuntime.createFailure(error);
                }
                // Any exception from startActivity is caught here and shown as a toast saying no
                // player is available, instead of propagating.
                if (NullCheck.exceptionOrNull(result) != null) {
                    migrationActivity.showToast("没有可用的播放器");
                }
                return unit;
            }
            case 2:
                onItemSelected(((Number) obj).intValue());
                return unit;
            case 3:
                onItemSelected(((Number) obj).intValue());
                return unit;
            case 4:
                onItemSelected(((Number) obj).intValue());
                return unit;
            default:
                onItemSelected(((Number) obj).intValue());
                return unit;
        }
    }

    public final void onItemSelected(int i) {
        MigrationActivity migrationActivity = this.activity;
        AppItem appItem = null;
        switch (this.mode) {
            case 0: {
                ScrollTracker audioDrag = migrationActivity.audioTouchHelper;
                if (audioDrag == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("audioDrag");
                    throw null;
                }
                // Sets ready and puts lastPosition back to -1 before the item is selected. Modes 2
                // and 4 do the same reset on their own trackers.
                audioDrag.ready = true;
                audioDrag.lastPosition = -1;
                SelectableAdapter audioAdapter = migrationActivity.audioAdapter;
                if (audioAdapter != null) {
                    audioAdapter.setSelected(i, true);
                    return;
                } else {
                    KtRuntime.throwUninitializedPropertyAccessException("audioAdapter");
                    throw null;
                }
            }
            case 2: {
                ScrollTracker mediaDrag = migrationActivity.mediaTouchHelper;
                if (mediaDrag == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("mediaDrag");
                    throw null;
                }
                mediaDrag.ready = true;
                mediaDrag.lastPosition = -1;
                MediaAdapter mediaAdapter = migrationActivity.mediaAdapter;
                if (mediaAdapter == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("mediaAdapter");
                    throw null;
                }
                // getOrNull returns null for a position outside the list, so a stale index does
                // nothing. An item that is already selected is also left alone, so
                // notifyItemChanged and onSelectionChanged fire only on a real change.
                MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(mediaAdapter.items, i);
                if (mediaItem != null && !mediaItem.selected) {
                    mediaItem.selected = true;
                    mediaAdapter.notifyItemChanged(i);
                    mediaAdapter.onSelectionChanged.invoke();
                }
                return;
            }
            case 3:
                MigrationActivity.openMediaViewer(migrationActivity, i);
                return;
            case 4: {
                ScrollTracker appsDrag = migrationActivity.appTouchHelper;
                if (appsDrag == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("appsDrag");
                    throw null;
                }
                appsDrag.ready = true;
                appsDrag.lastPosition = -1;
                SelectableAdapter appAdapter = migrationActivity.appAdapter;
                if (appAdapter != null) {
                    appAdapter.setSelected(i, true);
                    return;
                } else {
                    KtRuntime.throwUninitializedPropertyAccessException("appAdapter");
                    throw null;
                }
            }
            default: {
                SelectableAdapter appAdapter = migrationActivity.appAdapter;
                if (appAdapter == null) {
                    KtRuntime.throwUninitializedPropertyAccessException("appAdapter");
                    throw null;
                }
                appAdapter.getSelectedItems();
                SelectableAdapter currentAdapter = migrationActivity.appAdapter;
                if (currentAdapter != null) {
                    // The range check means a position from an outdated list does not throw.
                    // appItem stays null and nothing opens.
                    if (i >= 0) {
                        ArrayList items = currentAdapter.items;
                        if (i < items.size()) {
                            appItem = (AppItem) items.get(i);
                        }
                    }
                    if (appItem != null) {
                        // The detail screen receives the app's fields as separate extras, not the
                        // AppItem object.
                        migrationActivity.startActivity(new Intent(migrationActivity, AppDetailActivity.class).putExtra("label", appItem.label).putExtra("package", appItem.packageName).putExtra("size", appItem.size).putExtra("source", appItem.sourceDir));
                        return;
                    }
                    return;
                }
                KtRuntime.throwUninitializedPropertyAccessException("appAdapter");
                throw null;
            }
        }
    }
}
