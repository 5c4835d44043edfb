/*
 * Long-press handler for a RecyclerView row that turns the press into a position callback on its
 * adapter. Kinds 0 and 1 call selectHandler on a SelectableAdapter, and any other kind calls
 * clickHandler on a MediaAdapter. The adapter's runtime type must match the kind, or the cast
 * throws ClassCastException.
 */
package app.transfer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter owner;

    /**
     * The argument order is kind, adapter, holder, while the fields are stored as kind, holder,
     * owner.
     */
    public ItemLongClickListener(int i, RecyclerView.Adapter adapter, RecyclerView.ViewHolder baseViewHolder) {
        this.kind = i;
        this.holder = baseViewHolder;
        this.owner = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i;
        int kind = this.kind;
        RecyclerView.Adapter adapter = this.owner;
        RecyclerView.ViewHolder baseViewHolder = this.holder;
        switch (kind) {
            case 0:
                SelectableAdapter appAdapter = (SelectableAdapter) adapter;
                x0.a_2.o("$holder", (AppViewHolder) baseViewHolder);
                x0.a_2.o("this$0", appAdapter);
                i = baseViewHolder.getBindingAdapterPosition();
                // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder
                // is no longer bound to an adapter item, for example while its row is being
                // removed. The callback is skipped in that case.
                if (i != -1) {
                    appAdapter.selectHandler.invoke(i);
                    break;
                }
                break;
            case 1:
                SelectableAdapter audioAdapter = (SelectableAdapter) adapter;
                x0.a_2.o("$holder", (AudioViewHolder) baseViewHolder);
                x0.a_2.o("this$0", audioAdapter);
                i = baseViewHolder.getBindingAdapterPosition();
                if (i != -1) {
                    audioAdapter.selectHandler.invoke(i);
                    break;
                }
                break;

            default:
                MediaAdapter mediaAdapter = (MediaAdapter) adapter;
                x0.a_2.o("$holder", (MediaViewHolder) baseViewHolder);
                x0.a_2.o("this$0", mediaAdapter);
                i = baseViewHolder.getBindingAdapterPosition();
                if (i != -1) {
                    mediaAdapter.clickHandler.invoke(i);
                    break;
                }
                break;
        }
        // Returning true consumes the long press in every branch, including a skipped one, so the
        // view does not also treat it as an ordinary click.
        return true;
    }
}
