/*
 * Handles a long press on a FileListAdapter row. In selection mode it toggles that row; otherwise
 * it hands the file to the adapter's tertiaryCallback.
 */
package app.transfer;

import android.view.View;

import java.io.File;

public final class FileLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter owner;
    public final File file;
    public final int position;

    public FileLongClickListener(FileListAdapter fileListAdapter, File file, int position) {
        this.owner = fileListAdapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        x0.a_2.o("this$0", owner);
        x0.a_2.o("$file", file);
        if (owner.selectionMode) owner.toggleSelection(
            file,
            position
        );
        else owner.tertiaryCallback.invoke(file);
        // Returning true consumes the long press, so the view does not also deliver a click for
        // the same press.
        return true;
    }
}
