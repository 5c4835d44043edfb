/*
 * Handles a tap on a FileListAdapter row, using the file and position captured when the listener
 * was built. Action 0 always toggles that row's selection. Any other action toggles it only while
 * the adapter is in selection mode, and otherwise passes the file to the adapter's
 * secondaryCallback.
 */
package app.transfer;

import android.view.View;

import java.io.File;

public final class FileClickListener implements View.OnClickListener {
    public final int action;

    public final FileListAdapter owner;
    public final File file;
    public final int position;

    public FileClickListener(FileListAdapter fileListAdapter, File file, int position, int action) {
        this.action = action;
        this.owner = fileListAdapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
        case 0:
            x0.a_2.o("this$0", owner);
            x0.a_2.o("$file", file);
            owner.toggleSelection(file, position);
            return;
        default:
            x0.a_2.o("this$0", owner);
            x0.a_2.o("$file", file);
            if (owner.selectionMode) owner.toggleSelection(
                file,
                position
            );
            else owner.secondaryCallback.invoke(file);
            return;
        }
    }
}
