/*
 * Runs a screen for moving a phone's contacts, calendar, call log, SMS, photos and videos, apps
 * and audio: it shows counts, selection buttons and a permission banner. onCreate binds the views
 * and builds the three list adapters and their scroll trackers. It then gives each button a
 * MigrationClickListener with its own integer code and refreshes the labels, the banner and the
 * data through loadAll. Permission checks go through getMissingPermissions, requestPermissions and
 * requestPermissionsThen, which share permissionLauncher and the single pendingPermissionCallback
 * slot. onDestroy drops queued main-thread work and stops both background executors.
 */
package com.velvovan.lantransfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;

import loader.ThumbLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.transfer.DeviceExporter;
import app.transfer.HostActionTask;
import app.transfer.MediaAdapter;
import app.transfer.MediaItem;
import app.transfer.MigrationClickListener;
import app.transfer.MigrationItemAction;
import app.transfer.MigrationStepTask;
import app.transfer.PeerStore;
import app.transfer.PhoneMoveProgressTask;
import app.transfer.ResultHandler;
import app.transfer.ScrollTracker;
import app.transfer.SelectableAdapter;
import app.transfer.SettingsDialogListener;

import kotlin.collections.CollectionsKt;

/**
 * Every view and adapter field is null until onCreate assigns it, so other methods here may only
 * run after onCreate has finished.
 */
public final class MigrationActivity extends AppCompatActivity {
    /**
     * These helpers are built in onCreate with this activity as their argument; onDestroy shuts
     * down the executor inside the thumbnail loader.
     */
    public DeviceExporter manager;
    public PeerStore eventLoader;
    public ThumbLoader thumbs;
    /**
     * The media list uses its own MediaAdapter, while apps and audio share the SelectableAdapter
     * type and differ only by the arguments given in onCreate.
     */
    public MediaAdapter mediaAdapter;
    public SelectableAdapter appAdapter;
    public SelectableAdapter audioAdapter;
    /**
     * One ScrollTracker per RecyclerView, each paired with a PhoneMoveProgressTask whose code is 2
     * for media, 0 for apps and 1 for audio.
     */
    public ScrollTracker mediaTouchHelper;
    public ScrollTracker appTouchHelper;
    public ScrollTracker audioTouchHelper;

    public TextView tvContactCount, tvMediaCount, tvAppCount, tvAudioCount;
    public TextView tvEventCount, tvCallCount, tvSmsCount;
    public TextView tvLog, tvPermissionTitle, tvPermissionDesc;
    public ProgressBar progress;
    public TextView btnAllMedia, btnAllApps, btnAllAudio;
    public TextView btnMedia, btnApps, btnAudio;

    /**
     * Runs posted work on the UI thread; onDestroy removes everything still queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds at most one callback, set by requestPermissionsThen when a request has to be launched;
     * a newer request overwrites it and requestPermissions clears it.
     */
    public Function0 pendingPermissionCallback;

    /**
     * The three launchers are registered while the activity is being constructed, which AndroidX
     * requires to happen before the activity is started; each result goes to a ResultHandler told
     * apart by code 0, 1 or 2.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ResultHandler(this, 0));

    public final ActivityResultLauncher pickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), new ResultHandler(this, 1));

    public final ActivityResultLauncher viewerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 2));

    /**
     * The order of steps matters: views and adapters must exist before updateButtonLabels and
     * updatePermissionBanner run, because both read those fields and throw if any is still null.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_migration);

        manager = new DeviceExporter(this);
        eventLoader = new PeerStore(this);
        thumbs = new ThumbLoader(this);

        View view = findViewById(R.id.tvContactCount);
        x0.a_2.n("findViewById(...)", view);
        tvContactCount = (TextView) view;
        View view2 = findViewById(R.id.tvMediaCount);
        x0.a_2.n("findViewById(...)", view2);
        tvMediaCount = (TextView) view2;
        View view3 = findViewById(R.id.tvAppCount);
        x0.a_2.n("findViewById(...)", view3);
        tvAppCount = (TextView) view3;
        View view4 = findViewById(R.id.tvAudioCount);
        x0.a_2.n("findViewById(...)", view4);
        tvAudioCount = (TextView) view4;
        View view5 = findViewById(R.id.tvEventCount);
        x0.a_2.n("findViewById(...)", view5);
        tvEventCount = (TextView) view5;
        View view6 = findViewById(R.id.tvCallCount);
        x0.a_2.n("findViewById(...)", view6);
        tvCallCount = (TextView) view6;
        View view7 = findViewById(R.id.tvSmsCount);
        x0.a_2.n("findViewById(...)", view7);
        tvSmsCount = (TextView) view7;
        View view8 = findViewById(R.id.tvLog);
        x0.a_2.n("findViewById(...)", view8);
        tvLog = (TextView) view8;
        View view9 = findViewById(R.id.tvPermissionTitle);
        x0.a_2.n("findViewById(...)", view9);
        tvPermissionTitle = (TextView) view9;
        View view10 = findViewById(R.id.tvPermissionDesc);
        x0.a_2.n("findViewById(...)", view10);
        tvPermissionDesc = (TextView) view10;
        View view11 = findViewById(R.id.progress);
        x0.a_2.n("findViewById(...)", view11);
        progress = (ProgressBar) view11;
        View view12 = findViewById(R.id.btnAllMedia);
        x0.a_2.n("findViewById(...)", view12);
        btnAllMedia = (TextView) view12;
        View view13 = findViewById(R.id.btnAllApps);
        x0.a_2.n("findViewById(...)", view13);
        btnAllApps = (TextView) view13;
        View view14 = findViewById(R.id.btnAllAudio);
        x0.a_2.n("findViewById(...)", view14);
        btnAllAudio = (TextView) view14;
        View view15 = findViewById(R.id.btnMedia);
        x0.a_2.n("findViewById(...)", view15);
        btnMedia = (TextView) view15;
        View view16 = findViewById(R.id.btnApps);
        x0.a_2.n("findViewById(...)", view16);
        btnApps = (TextView) view16;
        View view17 = findViewById(R.id.btnAudio);
        x0.a_2.n("findViewById(...)", view17);
        btnAudio = (TextView) view17;

        // The null branch ends in a throw, so the code below only runs with a non-null value; the
        // same guard is repeated for every later field read in this class.
        ThumbLoader loader = thumbs;
        if (loader == null) {
            x0.a_2.A0("thumbs");
            throw null;
        }
        // The two item actions and the step task are told apart by the integer code passed with
        // this activity.
        MigrationItemAction action = new MigrationItemAction(this, 2);
        MigrationItemAction action2 = new MigrationItemAction(this, 3);
        mediaAdapter = new MediaAdapter(loader,
                new MigrationStepTask(this, 3),
                action,
                action2);
        RecyclerView rvMedia = findViewById(R.id.rvMedia);
        // Media is shown as a four-column grid, while the app and audio lists use a single
        // vertical column.
        rvMedia.setLayoutManager(new GridLayoutManager(this, 4));
        MediaAdapter adapter = mediaAdapter;
        if (adapter == null) {
            x0.a_2.A0("mediaAdapter");
            throw null;
        }
        rvMedia.setAdapter(adapter);
        // This looks up the same RecyclerView a second time so that the scroll tracker is attached
        // to the list that holds the media adapter.
        View view18 = findViewById(R.id.rvMedia);
        x0.a_2.n("findViewById(...)", view18);
        RecyclerView rv = (RecyclerView) view18;
        PhoneMoveProgressTask mediaMove = new PhoneMoveProgressTask(this, 2);
        mediaTouchHelper = new ScrollTracker(rv, mediaMove);
        MigrationStepTask appStep = new MigrationStepTask(this, 7);
        MigrationItemAction appAction = new MigrationItemAction(this, 4);
        MigrationItemAction appAction2 = new MigrationItemAction(this, 5);
        // The trailing integer is 0 here for the app list and 1 for the audio list; the two lists
        // also use different step and action codes.
        appAdapter = new SelectableAdapter(appStep,
                appAction,
                appAction2,
                0);
        RecyclerView rvApps = findViewById(R.id.rvApps);
        rvApps.setLayoutManager(new LinearLayoutManager(this));
        SelectableAdapter appSelect = appAdapter;
        if (appSelect == null) {
            x0.a_2.A0("appAdapter");
            throw null;
        }
        rvApps.setAdapter(appSelect);
        View view19 = findViewById(R.id.rvApps);
        x0.a_2.n("findViewById(...)", view19);
        RecyclerView rv2 = (RecyclerView) view19;
        PhoneMoveProgressTask appMove = new PhoneMoveProgressTask(this, 0);
        appTouchHelper = new ScrollTracker(rv2, appMove);
        MigrationStepTask audioStep = new MigrationStepTask(this, 1);
        MigrationItemAction audioAction = new MigrationItemAction(this, 0);
        MigrationItemAction audioAction2 = new MigrationItemAction(this, 1);
        audioAdapter = new SelectableAdapter(audioStep,
                audioAction,
                audioAction2,
                1);
        RecyclerView rvAudio = findViewById(R.id.rvAudio);
        rvAudio.setLayoutManager(new LinearLayoutManager(this));
        SelectableAdapter audioSelect = audioAdapter;
        if (audioSelect == null) {
            x0.a_2.A0("audioAdapter");
            throw null;
        }
        rvAudio.setAdapter(audioSelect);
        View view20 = findViewById(R.id.rvAudio);
        x0.a_2.n("findViewById(...)", view20);
        RecyclerView rv3 = (RecyclerView) view20;
        PhoneMoveProgressTask audioMove = new PhoneMoveProgressTask(this, 1);
        audioTouchHelper = new ScrollTracker(rv3, audioMove);

        ((TextView) findViewById(R.id.tvBack))
                .setOnClickListener(new MigrationClickListener(this, 0));
        // The banner area is clickable as a whole, not just its text views, and its handler gets
        // code 5.
        findViewById(R.id.bannerPermission)
                .setOnClickListener(new MigrationClickListener(this, 5));
        ((TextView) findViewById(R.id.btnContacts))
                .setOnClickListener(new MigrationClickListener(this, 6));
        // The select-all and export buttons are cached in fields because updateButtonLabels
        // rewrites their text after every selection change.
        View btnAllMedia = this.btnAllMedia;
        if (btnAllMedia == null) {
            x0.a_2.A0("btnAllMedia");
            throw null;
        }
        btnAllMedia.setOnClickListener(new MigrationClickListener(this, 7));
        View btnAllApps = this.btnAllApps;
        if (btnAllApps == null) {
            x0.a_2.A0("btnAllApps");
            throw null;
        }
        btnAllApps.setOnClickListener(new MigrationClickListener(this, 8));
        View btnAllAudio = this.btnAllAudio;
        if (btnAllAudio == null) {
            x0.a_2.A0("btnAllAudio");
            throw null;
        }
        btnAllAudio.setOnClickListener(new MigrationClickListener(this, 9));
        View btnMedia = this.btnMedia;
        if (btnMedia == null) {
            x0.a_2.A0("btnMedia");
            throw null;
        }
        btnMedia.setOnClickListener(new MigrationClickListener(this, 10));
        View btnApps = this.btnApps;
        if (btnApps == null) {
            x0.a_2.A0("btnApps");
            throw null;
        }
        btnApps.setOnClickListener(new MigrationClickListener(this, 11));
        View btnAudio = this.btnAudio;
        if (btnAudio == null) {
            x0.a_2.A0("btnAudio");
            throw null;
        }
        btnAudio.setOnClickListener(new MigrationClickListener(this, 12));
        ((TextView) findViewById(R.id.btnCalendar))
                .setOnClickListener(new MigrationClickListener(this, 13));
        ((TextView) findViewById(R.id.btnCallLog))
                .setOnClickListener(new MigrationClickListener(this, 1));
        ((TextView) findViewById(R.id.btnSms))
                .setOnClickListener(new MigrationClickListener(this, 2));
        ((TextView) findViewById(R.id.btnDocs))
                .setOnClickListener(new MigrationClickListener(this, 3));
        ((TextView) findViewById(R.id.btnSendAll))
                .setOnClickListener(new MigrationClickListener(this, 4));

        // Labels, the banner and loading all run on every creation, including after a
        // configuration change.
        updateButtonLabels();
        updatePermissionBanner();
        loadAll();

        // 首次进入自动弹一次授权
        if (!getMissingPermissions().isEmpty()) {
            // The flag is stored in the "app" preferences file with mode 0, private to this app.
            SharedPreferences sp = getSharedPreferences("app", 0);
            boolean asked = sp.getBoolean("asked_migration_perms", false);
            if (!asked) {
                // The flag is written before the dialog is shown, so the prompt appears at most
                // once even if the user dismisses it or leaves the screen; apply writes it in the
                // background.
                sp.edit().putBoolean("asked_migration_perms", true).apply();
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("搬家需要读取这些数据");
                dialog.setMessage("· 通讯录\n· 日历日程\n· 通话记录\n· 短信\n· 照片、视频、录音与音乐\n\n点「一键授权」一次全部允许；也可以稍后在列表里按需授权。");
                dialog.setPositiveButton("一键授权", new SettingsDialogListener(this, 0));
                // A null listener on the "later" button means tapping it only closes the dialog.
                dialog.setNegativeButton("稍后", null);
                dialog.show();
            }
        }
    }

    /**
     * Pending main-thread posts are removed first so no queued UI update runs against a destroyed
     * activity. ioExecutor.shutdown lets already queued tasks finish but accepts no new ones,
     * whereas shutdownNow on the thumbnail executor drops its queued work and interrupts running
     * tasks.
     */
    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        ioExecutor.shutdown();
        ThumbLoader loader = thumbs;
        if (loader == null) {
            x0.a_2.A0("thumbs");
            throw null;
        }
        ((ExecutorService) loader.executor).shutdownNow();
        super.onDestroy();
    }

    /**
     * Resets the bar to 0 out of 100 and writes the message to the log line; completeProgress
     * later fills the bar.
     */
    public final void startProgress(String msg) {
        ProgressBar progressBar = progress;
        if (progressBar == null) {
            x0.a_2.A0("progress");
            throw null;
        }
        progressBar.setProgress(0);
        ProgressBar progressBar2 = progress;
        if (progressBar2 == null) {
            x0.a_2.A0("progress");
            throw null;
        }
        progressBar2.setMax(100);
        showLog(msg);
    }

    /**
     * Leaves the bar untouched when it already reached or passed its maximum.
     */
    public final void completeProgress() {
        ProgressBar progressBar = progress;
        if (progressBar == null) {
            x0.a_2.A0("progress");
            throw null;
        }
        // Fills a bar that is still below its max.
        if (progressBar.getProgress() < progress.getMax()) {
            progress.setProgress(progress.getMax());
        }
    }

    /**
     * The title shows how many permissions are still missing; for example, if only READ_SMS and
     * POST_NOTIFICATIONS are denied, it reads "still 2 missing". With none missing, both lines
     * switch to the all-granted text.
     */
    public final void updatePermissionBanner() {
        ArrayList missing = getMissingPermissions();
        if (missing.isEmpty()) {
            TextView tvPermissionTitle = this.tvPermissionTitle;
            if (tvPermissionTitle == null) {
                x0.a_2.A0("tvPermissionTitle");
                throw null;
            }
            tvPermissionTitle.setText("权限已全部授权");
            TextView tvPermissionDesc = this.tvPermissionDesc;
            if (tvPermissionDesc == null) {
                x0.a_2.A0("tvPermissionDesc");
                throw null;
            }
            tvPermissionDesc.setText("通讯录、日历、通话记录、短信、相册、音频均可读取");
            return;
        }
        TextView tvPermissionTitle2 = this.tvPermissionTitle;
        if (tvPermissionTitle2 == null) {
            x0.a_2.A0("tvPermissionTitle");
            throw null;
        }
        int size = missing.size();
        tvPermissionTitle2.setText("一键授权（还差 " + size + " 项）");
        TextView tvPermissionDesc2 = this.tvPermissionDesc;
        if (tvPermissionDesc2 == null) {
            x0.a_2.A0("tvPermissionDesc");
            throw null;
        }
        tvPermissionDesc2.setText("点这里一次申请全部读取权限，缺权限的数据会显示为空");
    }

    /**
     * Recomputes every selection-dependent label from the adapters' current state, so it is cheap
     * to call after any check or uncheck.
     */
    public final void updateButtonLabels() {
        MediaAdapter mediaAdapter = this.mediaAdapter;
        if (mediaAdapter == null) {
            x0.a_2.A0("mediaAdapter");
            throw null;
        }
        ArrayList items = mediaAdapter.items;
        boolean isCollection = items instanceof Collection;
        int mediaSelected = 0;
        // For an ArrayList the instanceof test always holds, so the loop is skipped only when the
        // list is empty and the count stays 0.
        if (!isCollection || !items.isEmpty()) {
            for (Object item : items) {
                // Adds one per selected item and throws ArithmeticException if the counter ever
                // wraps below zero.
                if (((MediaItem) item).selected && ++mediaSelected < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        TextView btnMedia = this.btnMedia;
        if (btnMedia == null) {
            x0.a_2.A0("btnMedia");
            throw null;
        }
        // With 3 of 10 media items checked, this button reads "export selected (3)"; with none
        // checked, it shows the generic photo-and-video label.
        btnMedia.setText(mediaSelected > 0 ? "导出所选（" + mediaSelected + "）" : "导出所选照片视频");
        TextView btnAllMedia = this.btnAllMedia;
        if (btnAllMedia == null) {
            x0.a_2.A0("btnAllMedia");
            throw null;
        }
        MediaAdapter mediaAdapter2 = this.mediaAdapter;
        if (mediaAdapter2 == null) {
            x0.a_2.A0("mediaAdapter");
            throw null;
        }
        // The select-all button turns into "deselect all" while every media item is checked.
        btnAllMedia.setText(mediaAdapter2.areAllChecked() ? "取消全选" : "全选");

        SelectableAdapter appAdapter2 = appAdapter;
        if (appAdapter2 == null) {
            x0.a_2.A0("appAdapter");
            throw null;
        }
        int appsSelected = appAdapter2.getSelectedCount();
        TextView btnApps2 = btnApps;
        if (btnApps2 == null) {
            x0.a_2.A0("btnApps");
            throw null;
        }
        btnApps2.setText(appsSelected > 0 ? "导出所选（" + appsSelected + "）" : "导出所选应用");
        TextView btnAllApps2 = btnAllApps;
        if (btnAllApps2 == null) {
            x0.a_2.A0("btnAllApps");
            throw null;
        }
        SelectableAdapter appAdapter3 = appAdapter;
        if (appAdapter3 == null) {
            x0.a_2.A0("appAdapter");
            throw null;
        }
        btnAllApps2.setText(appAdapter3.areAllSelected() ? "取消全选" : "全选");

        SelectableAdapter audioAdapter2 = audioAdapter;
        if (audioAdapter2 == null) {
            x0.a_2.A0("audioAdapter");
            throw null;
        }
        int audioSelected = audioAdapter2.getSelectedCount();
        TextView btnAudio2 = btnAudio;
        if (btnAudio2 == null) {
            x0.a_2.A0("btnAudio");
            throw null;
        }
        btnAudio2.setText(audioSelected > 0 ? "导出所选（" + audioSelected + "）" : "导出所选音频");
        TextView btnAllAudio2 = btnAllAudio;
        if (btnAllAudio2 == null) {
            x0.a_2.A0("btnAllAudio");
            throw null;
        }
        SelectableAdapter audioAdapter3 = audioAdapter;
        if (audioAdapter3 == null) {
            x0.a_2.A0("audioAdapter");
            throw null;
        }
        btnAllAudio2.setText(audioAdapter3.areAllSelected() ? "取消全选" : "全选");

        MediaAdapter mediaAdapter3 = this.mediaAdapter;
        if (mediaAdapter3 == null) {
            x0.a_2.A0("mediaAdapter");
            throw null;
        }
        // The total-count lines are rewritten only when a list has items; with an empty list they
        // keep whatever text they had before. For 10 media items with 3 checked, the line reads
        // "10 items in total (3 selected)".
        if (!mediaAdapter3.items.isEmpty()) {
            TextView tvMediaCount = this.tvMediaCount;
            if (tvMediaCount == null) {
                x0.a_2.A0("tvMediaCount");
                throw null;
            }
            MediaAdapter mediaAdapter4 = this.mediaAdapter;
            if (mediaAdapter4 == null) {
                x0.a_2.A0("mediaAdapter");
                throw null;
            }
            int muCount = mediaAdapter4.items.size();
            tvMediaCount.setText("共 " + muCount + " 项（已选 " + mediaSelected + "）");
        }
        SelectableAdapter audioAdapter4 = audioAdapter;
        if (audioAdapter4 == null) {
            x0.a_2.A0("audioAdapter");
            throw null;
        }
        if (!audioAdapter4.items.isEmpty()) {
            TextView tvAudioCount = this.tvAudioCount;
            if (tvAudioCount == null) {
                x0.a_2.A0("tvAudioCount");
                throw null;
            }
            SelectableAdapter audioAdapter5 = audioAdapter;
            if (audioAdapter5 == null) {
                x0.a_2.A0("audioAdapter");
                throw null;
            }
            int auCount = audioAdapter5.items.size();
            tvAudioCount.setText("共 " + auCount + " 项（已选 " + audioSelected + "）");
        }
    }

    /**
     * Replaces the whole log text instead of appending to it, so only the latest message is
     * visible.
     */
    public final void showLog(String message) {
        TextView textView = tvLog;
        if (textView != null) {
            textView.setText(message);
        } else {
            x0.a_2.A0("tvLog");
            throw null;
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the permission list for the running OS: on API 33 (TIRAMISU) and later it checks 8
     * permissions, including the three media ones and POST_NOTIFICATIONS; earlier versions check
     * 5, with READ_EXTERNAL_STORAGE instead. Each permission for which the check returns nonzero
     * is added to the returned list, which keeps the original order.
     */
    public final ArrayList getMissingPermissions() {
        ArrayList permissions = x0.a_2.c0(new String[]{
                "android.permission.READ_CONTACTS",
                "android.permission.READ_CALENDAR",
                "android.permission.READ_CALL_LOG",
                "android.permission.READ_SMS"
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add("android.permission.READ_MEDIA_IMAGES");
            permissions.add("android.permission.READ_MEDIA_VIDEO");
            permissions.add("android.permission.READ_MEDIA_AUDIO");
            permissions.add("android.permission.POST_NOTIFICATIONS");
        } else {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        String[] permArray = (String[]) permissions.toArray(new String[0]);
        ArrayList denied = new ArrayList();
        for (String perm : permArray) {
            if (x0.a_2.q(this, perm) != 0) {
                denied.add(perm);
            }
        }
        return denied;
    }

    /**
     * When nothing is missing, it skips the system prompt and refreshes the banner and data
     * directly. Otherwise it launches only the denied permissions.
     */
    public final void requestPermissions() {
        ArrayList missing = getMissingPermissions();
        if (missing.isEmpty()) {
            updatePermissionBanner();
            loadAll();
            showToast("权限已全部授权");
        } else {
            // Clears any callback left by requestPermissionsThen so the slot is empty while this
            // bulk request is in flight.
            pendingPermissionCallback = null;
            permissionLauncher.launch(missing.toArray(new String[0]));
        }
    }

    /**
     * Only the permissions whose check fails are requested. If none fail, including when the array
     * is empty, the callback runs at once on the calling thread. Otherwise the callback is parked
     * in the single pending slot, replacing any earlier one.
     */
    public final void requestPermissionsThen(String[] strArr, Function0 callback) {
        ArrayList missing = new ArrayList();
        for (String perm : strArr) {
            if (x0.a_2.q(this, perm) != 0) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            callback.invoke();
        } else {
            pendingPermissionCallback = callback;
            permissionLauncher.launch(missing.toArray(new String[0]));
        }
    }

    /**
     * Static, and takes the activity as a parameter. The denied check here only decides whether to
     * ask first; requestPermissionsThen filters the full array again itself.
     */
    public static final void openMediaViewer(MigrationActivity activity, int startIndex) {
        String[] mediaPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mediaPermissions = new String[]{
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO"
            };
        } else {
            mediaPermissions = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE"
            };
        }
        ArrayList denied = new ArrayList();
        for (String perm : mediaPermissions) {
            if (x0.a_2.q(activity, perm) != 0) {
                denied.add(perm);
            }
        }

        if (!denied.isEmpty()) {
            // Ask for media access first, then reopen the viewer at the same index
            activity.requestPermissionsThen(mediaPermissions, new HostActionTask(activity, startIndex, 1));
            return;
        }

        // The viewer gets the tapped position as "start_index" and the ids of the checked items as
        // a long array under "selected_ids", in adapter order. With nothing checked, the array is
        // empty.
        Intent intentWithIndex = new Intent(activity, MediaViewerActivity.class)
                .putExtra("start_index", startIndex);

        MediaAdapter adapter = activity.mediaAdapter;
        if (adapter == null) {
            x0.a_2.A0("mediaAdapter");
            throw null;
        }
        ArrayList items = adapter.items;
        ArrayList selectedItems = new ArrayList();
        for (Object item : items) {
            if (((MediaItem) item).selected) {
                selectedItems.add(item);
            }
        }
        // collectionSizeOrDefault returns the real size for a Collection, so the list is created
        // with exactly the number of selected items.
        ArrayList idMapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
        for (Object item : selectedItems) {
            idMapped.add(Long.valueOf(((MediaItem) item).id));
        }
        Intent finalIntent = intentWithIndex.putExtra("selected_ids", CollectionsKt.toLongArray(idMapped));
        x0.a_2.n("putExtra(...)", finalIntent);
        // The launch goes through viewerLauncher, so the viewer's result comes back to the
        // ResultHandler with code 2.
        activity.viewerLauncher.launch(finalIntent);
    }

    /**
     * Hands a MigrationStepTask with code 0 to a helper along with null and 31; it is called from
     * onCreate and from requestPermissions once everything is granted.
     */
    public final void loadAll() {
        x0.a_2.w0(null, new MigrationStepTask(this, 0), 31);
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024. For example, 1023 gives
     * "1023 B", 1536 gives "1.5 KB", and 1048576 gives "1.0 MB", because the KB value is exactly
     * 1024 and so moves on to MB. Values of 1024 MB and above are shown in GB with two decimals,
     * and String.format uses the default locale's decimal separator.
     */
    public static String formatSize(long j) {
        if (j < 1024) {
            return j + " B";
        }
        double kb = j / 1024.0;
        if (kb < 1024.0) {
            return String.format("%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024.0) {
            return String.format("%.1f MB", mb);
        }
        double gb = mb / 1024.0;
        return String.format("%.2f GB", gb);
    }
}
