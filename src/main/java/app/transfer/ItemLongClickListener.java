package app.transfer;

import android.view.View;

/**
 * One listener class serves three lists, and kind picks the casts. 0 is for app rows, 1 for audio
 * rows and any other value for media rows. A kind that does not match the adapter and holder fails
 * with ClassCastException.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final o0.h1_2 holder;
    public final o0.i0_2 owner;

    public ItemLongClickListener(int i, o0.i0_2 adapter, o0.h1_2 baseViewHolder) {
        this.kind = i;
        this.holder = baseViewHolder;
        this.owner = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i;
        int kind = this.kind;
        o0.i0_2 adapter = this.owner;
        o0.h1_2 baseViewHolder = this.holder;
        switch (kind) {
            case 0:
                SelectableAdapter appAdapter = (SelectableAdapter) adapter;
                x0.a_2.o("$holder", (AppViewHolder) baseViewHolder);
                x0.a_2.o("this$0", appAdapter);
                i = ((AppViewHolder) baseViewHolder).c();
                // A position of -1 is skipped, so no handler runs for it.
                if (i != -1) {
                    appAdapter.selectHandler.invoke(i);
                    break;
                }
                break;
            case 1:
                SelectableAdapter audioAdapter = (SelectableAdapter) adapter;
                x0.a_2.o("$holder", (AudioViewHolder) baseViewHolder);
                x0.a_2.o("this$0", audioAdapter);
                i = ((AudioViewHolder) baseViewHolder).c();
                if (i != -1) {
                    audioAdapter.selectHandler.invoke(i);
                    break;
                }
                break;

            default:
                MediaAdapter mediaAdapter = (MediaAdapter) adapter;
                x0.a_2.o("$holder", (MediaViewHolder) baseViewHolder);
                x0.a_2.o("this$0", mediaAdapter);
                i = ((MediaViewHolder) baseViewHolder).c();
                if (i != -1) {
                    mediaAdapter.clickHandler.invoke(i);
                    break;
                }
                break;
        }
        // Returning true consumes the long click in every case, skipped positions included, so no
        // ordinary click follows it.
        return true;
    }
}
