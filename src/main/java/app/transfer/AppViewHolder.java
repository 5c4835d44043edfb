/*
 * Holds one list row's three TextViews. They are looked up by id once, when the holder is built,
 * so binding code can reuse them each time the row is recycled.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public final TextView check;
    public final TextView appName;
    public final TextView appMeta;

    public AppViewHolder(View view) {
        super(view);
        // Each of these ids must resolve to a TextView, or the cast below throws
        // ClassCastException.
        View checkView = view.findViewById(R.id.tvCheck);
        x0.a_2.n("findViewById(...)", checkView);
        this.check = (TextView) checkView;
        View nameView = view.findViewById(R.id.tvAppName);
        x0.a_2.n("findViewById(...)", nameView);
        this.appName = (TextView) nameView;
        View metaView = view.findViewById(R.id.tvAppMeta);
        x0.a_2.n("findViewById(...)", metaView);
        this.appMeta = (TextView) metaView;
    }
}
