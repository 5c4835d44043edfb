/*
 * Acts as one click handler for several list rows and a viewer screen. The kind value chooses how
 * owner and payload are cast and which adapter or activity method receives the click. A kind that
 * doesn't match the actual types fails with ClassCastException.
 */
package app.transfer

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvovan.lantransfer.MediaViewerActivity
import java.io.File

class ItemClickListener(
    private val owner: Any,
    private val kind: Int,
    private val payload: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> { // AppViewHolder
                val holder = owner as AppViewHolder
                val adapter = payload as SelectableAdapter
                val position = holder.bindingAdapterPosition
                // A holder whose item has been removed or not yet bound reports NO_POSITION, so
                // the click is dropped.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemPrimaryClick(position)
                }
            }
            1 -> { // SelectableAdapter audio item: the play button
                val adapter = owner as SelectableAdapter
                val item = payload as AudioItem
                adapter.onItemPrimaryClick(item)
            }
            2 -> { // AudioViewHolder: toggles selection
                val holder = owner as AudioViewHolder
                val adapter = payload as SelectableAdapter
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // getOrNull drops a position beyond the current list instead of throwing.
                    val item = adapter.items.getOrNull(position) as AudioItem?
                    if (item != null) {
                        item.selected = !item.selected
                        // The row is redrawn first, then the adapter is told that the selection
                        // set changed.
                        adapter.notifyItemChanged(position)
                        adapter.onSelectionChanged()
                    }
                }
            }
            3 -> { // FileListAdapter file entry
                val adapter = owner as FileListAdapter
                val file = payload as File
                adapter.onItemClick(file)
            }
            4 -> { // MediaViewHolder
                val holder = owner as MediaViewHolder
                val adapter = payload as MediaAdapter
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemClick(position)
                }
            }
            else -> { // MediaViewerActivity: open the video in an external player
                val context = owner as MediaViewerActivity
                val item = payload as MediaItem
                // Any kind other than 0 to 4 lands here. The video Uri is offered to external
                // players, with read permission granted so the chosen app can open a content Uri.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(item.uri as Uri, "video/*")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Any failure to start an activity, such as no app matching the intent, is
                // swallowed, so the click then does nothing.
                try {
                    context.startActivity(Intent.createChooser(intent, "\u9009\u62e9\u64ad\u653e\u5668"))
                } catch (_: Throwable) {
                }
            }
        }
    }
}
