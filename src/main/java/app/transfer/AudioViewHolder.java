/*
 * Holds the four text views of one audio row so an adapter can fill them when binding without
 * searching the layout again. Each view is looked up once, when the holder is created.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

public final class AudioViewHolder extends RecyclerView.ViewHolder {
    public final TextView checkText;
    public final TextView nameText;
    public final TextView metaText;
    public final TextView playText;

    /**
     * The row layout must contain tvCheck, tvAudioName, tvAudioMeta and tvPlay, and each must be a
     * TextView, or its cast fails.
     */
    public AudioViewHolder(View view) {
        super(view);
        View viewFindViewById = view.findViewById(R.id.tvCheck);
        x0.a_2.n("findViewById(...)", viewFindViewById);
        this.checkText = (TextView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.tvAudioName);
        x0.a_2.n("findViewById(...)", viewFindViewById2);
        this.nameText = (TextView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.tvAudioMeta);
        x0.a_2.n("findViewById(...)", viewFindViewById3);
        this.metaText = (TextView) viewFindViewById3;
        View viewFindViewById4 = view.findViewById(R.id.tvPlay);
        x0.a_2.n("findViewById(...)", viewFindViewById4);
        this.playText = (TextView) viewFindViewById4;
    }
}
