/*
 * Holds the five TextViews of one file row, looked up once from the inflated item layout so that
 * FileListAdapter only sets their contents on each bind.
 */
package app.transfer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

public final class FileViewHolder extends RecyclerView.ViewHolder {

    /** 扩展名/类型徽章 */
    public final TextView typeView;

    /** 文件名 */
    public final TextView nameView;

    /** 大小 · 修改时间 */
    public final TextView sizeView;

    /** 删除按钮 */
    public final TextView deleteView;

    /** 选中勾（多选时显示） */
    public final TextView checkView;

    /**
     * <p>
     * 在创建时就把五个视图控件全部通过<code>findViewById</code>找好、 再存进字段，这样每次滚动到这一行时 adapter 直接
     * set 字段，不会再重复<code>findViewById</code>， 这样处理是 RecyclerView 回收列表项的标准模式，列表滚动流畅的关键。
     *
     * @param v 布局
     */
    public FileViewHolder(View v) {
        super(v);
        final View vv = v;
        View viewType = vv.findViewById(R.id.tvType);
        x0.a_2.n("findViewById(...)", viewType);
        // Each cast assumes the layout declares that id as a TextView. A widget of another type
        // makes construction fail with a ClassCastException instead of failing later during
        // binding.
        typeView = (TextView) viewType;
        View viewName = vv.findViewById(R.id.tvName);
        x0.a_2.n("findViewById(...)", viewName);
        nameView = (TextView) viewName;
        View viewSize = vv.findViewById(R.id.tvSize);
        x0.a_2.n("findViewById(...)", viewSize);
        sizeView = (TextView) viewSize;
        View viewDelete = vv.findViewById(R.id.tvDel);
        x0.a_2.n("findViewById(...)", viewDelete);
        deleteView = (TextView) viewDelete;
        View viewCheck = vv.findViewById(R.id.tvCheck);
        x0.a_2.n("findViewById(...)", viewCheck);
        checkView = (TextView) viewCheck;
    }
}
