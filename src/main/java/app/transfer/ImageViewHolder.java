/*
 * Keeps the zoomable image, play label and selected badge of one full-screen viewer page, looked
 * up once when the holder is created so MediaPageAdapter can bind pages without searching the
 * layout.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;
import com.velvovan.lantransfer.ZoomImageView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final TextView playText;
    public final TextView selectedBadge;
    public final ZoomImageView zoomImage;

    /**
     * The page layout must provide ivFull as a ZoomImageView and tvPlay and tvSelectedBadge as
     * TextViews.
     */
    public ImageViewHolder(View view) {
        super(view);
        View viewFindViewById = view.findViewById(R.id.ivFull);
        x0.a_2.n("findViewById(...)", viewFindViewById);
        this.zoomImage = (ZoomImageView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.tvPlay);
        x0.a_2.n("findViewById(...)", viewFindViewById2);
        this.playText = (TextView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.tvSelectedBadge);
        x0.a_2.n("findViewById(...)", viewFindViewById3);
        this.selectedBadge = (TextView) viewFindViewById3;
    }
}
