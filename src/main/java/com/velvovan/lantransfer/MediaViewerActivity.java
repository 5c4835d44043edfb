/*
 * Full-screen horizontal pager for media items, where the user toggles which items are selected.
 * onCreate reads the start index and any preselected ids from the intent, builds a RecyclerView
 * that snaps to one page at a time, and wires the scroll and click listeners. A HostActionTask is
 * started with the start index. refreshPage redraws the counter, the name and the toggle text for
 * currentIndex, and updateSelectCount shows how many ids are chosen.
 */
package com.velvovan.lantransfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import loader.ThumbLoader;

import app.transfer.DeviceExporter;
import app.transfer.HostActionTask;
import app.transfer.MediaItem;
import app.transfer.MediaPageAdapter;
import app.transfer.MediaScrollListener;
import app.transfer.MediaViewerCompanion;
import app.transfer.ViewerClickListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;

import kotlin.collections.CollectionsKt;

import support.KotlinHelpers;

public final class MediaViewerActivity extends AppCompatActivity {
    public static final MediaViewerCompanion Companion = new MediaViewerCompanion();
    public LinearLayoutManager layoutManager;
    public ThumbLoader thumbs;
    public int currentIndex;
    /**
     * Holds boxed Long ids in insertion order with no duplicates, so repeated ids in the intent
     * count once.
     */
    public final LinkedHashSet selectedIds = new LinkedHashSet();
    /**
     * Media items shown by the pager; refreshPage reads it by currentIndex.
     */
    public final ArrayList pages = new ArrayList();
    public MediaPageAdapter adapter;
    public TextView tvCounter;
    public TextView tvName;
    public TextView tvSelectState;
    public TextView btnToggle;
    public DeviceExporter manager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_media_viewer);
        manager = new DeviceExporter(this);
        thumbs = new ThumbLoader(this);
        int index = getIntent().getIntExtra("start_index", 0);
        long[] ids = getIntent().getLongArrayExtra("selected_ids");
        if (ids != null) {
            // Each primitive id is boxed to a Long, so later contains checks need a Long key.
            for (long id : ids) {
                selectedIds.add(id);
            }
        }

        tvCounter = findViewById(R.id.tvCounter);
        tvName = findViewById(R.id.tvName);
        tvSelectState = findViewById(R.id.tvSelectState);
        btnToggle = findViewById(R.id.btnToggle);

        adapter = new MediaPageAdapter(this);
        RecyclerView rv = findViewById(R.id.rvPages);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
        layoutManager = new LinearLayoutManager(this, 0, false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        // Attach a snap helper so the list stops on whole pages
        new PagerSnapHelper().attachToRecyclerView(rv);
        rv.addOnScrollListener(new MediaScrollListener(rv, this));

        ((TextView) findViewById(R.id.btnClose)).setOnClickListener(new ViewerClickListener(this, 0));
        ((TextView) findViewById(R.id.btnDone)).setOnClickListener(new ViewerClickListener(this, 1));
        btnToggle.setOnClickListener(new ViewerClickListener(this, 2));

        KotlinHelpers.startThread(null, new HostActionTask(this, index, 0), 31);

        // Shows the count of preselected ids at once, before any page has been drawn.
        updateSelectCount();
    }

    public final void refreshPage() {
        int n = pages.size();
        // The counter is one-based: index 0 of 12 pages reads "1 / 12". An empty list still reads
        // "1 / 0".
        tvCounter.setText((currentIndex + 1) + " / " + n);
        // getOrNull returns null for an index out of range, so an empty list leaves a blank name
        // and the unselected label.
        MediaItem cur = (MediaItem) CollectionsKt.getOrNull(pages, currentIndex);
        tvName.setText(cur != null && cur.name != null ? cur.name : "");
        // cur.id is looked up in the same set the intent ids were added to.
        boolean selected = cur != null && selectedIds.contains(cur.id);
        btnToggle.setText(selected ? "取消选中" : "选中此张");
        updateSelectCount();
    }

    public final void updateSelectCount() {
        tvSelectState.setText("已选 " + selectedIds.size() + " 项");
    }

    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        ((ExecutorService) thumbs.executor).shutdownNow();
        super.onDestroy();
    }
}
