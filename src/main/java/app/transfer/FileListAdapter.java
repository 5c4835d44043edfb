/*
 * Renders a list of File objects as RecyclerView rows that show a type badge, the name, the size
 * and the modification time, with an optional multi-select mode. onCreateViewHolder inflates the
 * item layout into a FileViewHolder, and onBindViewHolder fills it from files. On every bind it
 * also wires fresh listeners for the delete view, the check view, the row tap and the row long
 * press. Selection lives in selectedPaths, keyed by absolute path. toggleSelection flips one
 * entry, rebinds that row and fires changeCallback.
 */
package app.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovan.lantransfer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

// 文件列表适配器：显示文件信息，支持多选
public final class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are read from this list by position and cast to File, and getItemCount follows its
     * size, so changes to the list only show after the adapter is notified.
     */
    public final List files;

    /**
     * Receives the File whenever onItemClick is called.
     */
    public final Function1 primaryCallback;

    public final Function1 secondaryCallback;

    public final Function1 tertiaryCallback;

    public final Function0 changeCallback;

    /**
     * 修改时间的显示格式
     */
    public final SimpleDateFormat dateFormat;

    /**
     * 当前选中的文件（用绝对路径集合记）
     */
    public final LinkedHashSet selectedPaths;

    /**
     * 多选模式：显示选中勾，隐藏删除按钮
     */
    public boolean selectionMode;

    public FileListAdapter(List items, Function1 primaryCallback,
                           Function1 secondaryCallback, Function1 tertiaryCallback, Function0 changeCallback) {
        this.files = items;
        this.primaryCallback = primaryCallback;
        this.secondaryCallback = secondaryCallback;
        this.tertiaryCallback = tertiaryCallback;
        this.changeCallback = changeCallback;
        // Uses the device's default locale, so 3 July at 14:05 prints as 07-03 14:05.
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // Starts empty, and toggleSelection adds and removes paths, so a file keeps its selected
        // state at whatever position it is bound.
        this.selectedPaths = new LinkedHashSet();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder always returns a FileViewHolder.
        FileViewHolder vh = (FileViewHolder) holder;
        File file = (File) files.get(i);
        // 类型徽章：取扩展名大写；无扩展名显示 "FILE"；超过 4 字符就截到 3 个字符
        String name = file.getName();
        x0.a_2.n("getName(...)", name);
        // A name with no dot gets the empty default, so README becomes FILE below. photo.jpeg
        // gives JPEG, which is kept whole at 4 characters, while data.backup gives BACKUP, which
        // is cut to BAC. Locale.ROOT keeps the upper-casing independent of the device language.
        String ext = StringsKt.substringAfterLast(name, '.', "").toUpperCase(Locale.ROOT);
        x0.a_2.n("toUpperCase(...)", ext);
        String ext2 = ext.length() == 0 ? "FILE" : ext.length() > 4 ? StringsKt.take(ext, 3) : ext;
        vh.typeView.setText(ext2);
        vh.nameView.setText(file.getName());
        // 大小：根据量级自动选 B / KB / MB / GB
        long bytes = file.length();
        // The thresholds are 1024, 1024² and 1024³ bytes. For example, 1536 is not below 1024 but
        // is below 1048576, so it prints 1536/1024.0 = 1.5 KB. Locale.US keeps the decimal
        // separator a dot.
        String sizeStr = bytes < 1024
                ? bytes + " B"
                : bytes < 1048576
                ? String.format(Locale.US, "%.1f KB", bytes / 1024.0)
                : bytes < 1073741824
                ? String.format(Locale.US, "%.1f MB", bytes / 1048576.0)
                : String.format(Locale.US, "%.2f GB", bytes / 1073741824.0);
        x0.a_2.n("format(...)", sizeStr);
        // The size and the time share one view, separated by a middle dot.
        vh.sizeView.setText(sizeStr + " · " + dateFormat.format(new Date(file.lastModified())));
        // Looked up by absolute path, the same key toggleSelection stores.
        boolean selected = selectedPaths.contains(file.getAbsolutePath());
        // Selection mode shows the check box and hides delete, and normal mode does the reverse,
        // so exactly one of the two is visible.
        vh.checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        vh.checkView.setText(selected ? "\u2611" : "\u2610");
        vh.checkView.setTextColor(selected ? -15049473 : -7692088);
        vh.deleteView.setVisibility(!selectionMode ? View.VISIBLE : View.GONE);
        // The highlighted background needs both selection mode and membership, so paths still in
        // selectedPaths do not highlight rows outside selection mode.
        vh.itemView.setBackgroundResource(selectionMode && selected ? R.drawable.bg_file_item_selected : R.drawable.bg_file_item);
        // Listeners are replaced on every bind because recycled holders move to other files, and
        // each one captures the file and position bound here.
        vh.deleteView.setOnClickListener(new ItemClickListener(this, 3, file));
        vh.checkView.setOnClickListener(new FileClickListener(this, file, i, 0));
        vh.itemView.setOnClickListener(new FileClickListener(this, file, i, 1));
        vh.itemView.setOnLongClickListener(new FileLongClickListener(this, file, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        x0.a_2.o("parent", parent);
        // attachToRoot is false because RecyclerView attaches the row itself, but parent is still
        // passed so the layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        x0.a_2.n("inflate(...)", v);
        return new FileViewHolder(v);
    }

    /**
     * 切换文件的选中状态，刷新该行并通知选中集变化。
     */
    public void toggleSelection(File file, int pos) {
        String path = file.getAbsolutePath();
        Set set = selectedPaths;
        x0.a_2.k(path);
        // add returns false when the path is already present, so this one call either adds the
        // path or removes it.
        if (!set.add(path)) {
            selectedPaths.remove(path);
        }
        // Rebinding this row redraws its check mark and background, and changeCallback then tells
        // the owner that the selection changed.
        notifyItemChanged(pos);
        changeCallback.invoke();
    }

    /**
     * Delete button of a row: the file goes to primaryCallback, which asks before deleting.
     */
    public void onItemClick(File file) {
        primaryCallback.invoke(file);
    }

}
