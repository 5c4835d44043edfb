/*
 * Wraps one of two no-argument actions against a host activity, picked by kind. With kind 0 the
 * host must be a MediaViewerActivity: its exporter is queried for photos and videos, and the list
 * and stored position are posted to its main handler inside a MediaPagesRunnable. With any other
 * kind the host must be a MigrationActivity, which opens the media viewer at the position.
 */
package app.transfer;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovan.lantransfer.MediaViewerActivity;
import com.velvovan.lantransfer.MigrationActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HostActionTask extends Lambda implements Function0 {
    public final int kind;
    public final AppCompatActivity host;
    public final int position;

    public HostActionTask(AppCompatActivity activity, int i, int i2) {
        super(0);
        this.kind = i2;
        this.host = activity;
        this.position = i;
    }

    @Override
    public final Object invoke() {
        // Both branches run execute; invoke lets the task be passed wherever a Kotlin function
        // returning Unit is expected.
        switch (this.kind) {
            case 0:
                execute();
                break;
            default:
                execute();
                break;
        }
        return Unit.INSTANCE;
    }

    public final void execute() {
        switch (this.kind) {
            case 0:
                // A host of the wrong type for the kind fails at this cast.
                MediaViewerActivity mediaViewerActivity = (MediaViewerActivity) this.host;
                DeviceExporter deviceExporter = mediaViewerActivity.manager;
                if (deviceExporter == null) {
                    x0.a_2.A0("manager");
                    throw null;
                }
                List listQueryPhotosAndVideos = deviceExporter.queryPhotosAndVideos();
                mediaViewerActivity.mainHandler.post(new androidx.activity.MediaPagesRunnable(listQueryPhotosAndVideos, mediaViewerActivity, this.position));
                return;
            default:
                MigrationActivity.openMediaViewer((MigrationActivity) this.host, this.position);
                return;
        }
    }
}
