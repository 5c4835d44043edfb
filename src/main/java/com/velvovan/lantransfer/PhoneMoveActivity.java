/*
 * Runs a phone-to-phone move over the local network as five steps (role, QR, select, progress,
 * done), of which showStep shows exactly one. The activity holds the shared state: the eight
 * categories, per-category file lists and done counts, byte and file counters, the peer and the
 * received-job id. Helper objects built with `this` read and change that state. Counting the data
 * (PhoneMoveLoader) and importing received files (TransferWorker) run on new threads, while the UI
 * work runs on the main thread. Read permissions are requested from the system only the first
 * time, recorded in a shared preference; later attempts get an explanation dialog instead.
 */
package com.velvovan.lantransfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.journeyapps.barcodescanner.ScanContract;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import app.transfer.ApkInstaller;
import app.transfer.Cat;
import app.transfer.CategoryToggleListener;
import app.transfer.DeleteConfirmListener;
import app.transfer.DeviceExporter;
import app.transfer.InstallProgressCallback;
import app.transfer.Peer;
import app.transfer.PeerStore;
import app.transfer.PhoneMoveClickListener;
import app.transfer.PhoneMoveDialogListener;
import app.transfer.PhoneMoveLoader;
import app.transfer.PhoneMoveProgressTask;
import app.transfer.PhoneMoveTextMapper;
import app.transfer.PickResultCallback;
import app.transfer.ProgressLambda;
import app.transfer.ScanResultCallback;
import app.transfer.ServerConnector;
import app.transfer.TransferHelper;
import app.transfer.TransferPoller;
import app.transfer.TransferStep;
import app.transfer.TransferWorker;

public final class PhoneMoveActivity extends AppCompatActivity {
    /**
     * Set to 0 in the static block below rather than at its declaration.
     */
    public static final int STABLE;
    public static final int REQUEST_CODE = 0;
    public static final int CLASS_INIT = 0;
    public static final int BATCH_SIZE = 0;
    public DeviceExporter manager;
    public PhoneMoveLoader pendingLoader;
    public TransferHelper transferHelper;
    public ApkInstaller apkInstaller;
    public boolean restoring;
    public PeerStore peerStore;
    public LinearLayout stepRole;
    public LinearLayout stepQr;
    public LinearLayout stepSelect;
    public LinearLayout stepProgress;
    public LinearLayout stepDone;
    public ImageView ivMoveQr;
    public TextView tvMoveUrl;
    public TextView tvTargetName;
    public LinearLayout containerCats;
    public TextView tvAllCats;
    public TextView tvSelSummary;
    public TextView tvPermTitle;
    public TextView tvPermDesc;
    public TextView tvProgressTitle;
    public TextView tvMovePercent;
    public TextView tvMoveSpeed;
    public ProgressBar pbMove;
    public TextView tvMoveCur;
    public TextView tvMoveCats;
    public TextView btnStopMove;
    public TextView tvDoneTitle;
    public TextView tvDoneGauge;
    public TextView tvDoneSuccessLine;
    public TextView tvDoneDetail;
    public TextView btnDoneContacts;
    public TextView btnDoneApk;
    public TextView btnDoneFinish;
    /**
     * Denominator for the overall ratio in statsProgressText; while it is 0 that ratio stays 0.
     * Volatile, so a write on one thread is seen by reads on any other.
     */
    public volatile long totalBytes;
    /**
     * Set by onDestroy on the UI thread; volatile, so any other thread reading it sees that write.
     */
    public volatile boolean cancelled;
    public long startMs;
    public long lastSpeedMs;
    public double speedBytesPerSec;
    public long lastSpeedBytes;
    public Peer peer;
    /**
     * Atomic, so it can be updated from a thread other than the one reading it for display.
     */
    public final AtomicLong receivedBytes = new AtomicLong(0L);
    public long lastReceivedBytes;
    public long lastReceivedMs;
    public int receivedCount;
    public JSONArray currentStatsJson;
    public long lastPollMs;
    /**
     * When the receive QR step was opened. Plans older than this by more than a minute are ignored.
     */
    public long openedAt;
    public String shownUrl = "";
    public Object sendJob;
    public PickResultCallback pendingAction;
    public Object permissionDialog;
    /**
     * Starts as an immutable empty list until replaced; startInstall hands whatever list is here
     * to ApkInstaller.
     */
    public List pendingFiles = Collections.emptyList();
    /**
     * Answers to this launcher go to ScanResultCallback in mode 0; the other two launchers use
     * modes 1 and 2 of the same class.
     */
    public final ActivityResultLauncher categoryPermissionLauncher;
    /**
     * Bound to the main looper, so anything posted here, pollTask included, runs on the UI thread;
     * onDestroy clears it.
     */
    public final Handler mainHandler;
    /**
     * Shared running total of uploaded bytes; uploadFile rolls it back when a single upload fails.
     */
    public final AtomicLong sentBytes;
    public final AtomicLong sentFiles;
    public String currentRecvJobId;
    public String peerName;
    /**
     * Fixed set of eight categories whose order gives the row order in renderCategories and the
     * line order in categoryProgressText; each Cat also carries its checked flag, count and size.
     */
    public final ArrayList<Cat> categories;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher scanLauncher;
    /**
     * Keyed by Cat.key; the size of each list is the total that categoryProgressText divides the
     * done count against.
     */
    public final LinkedHashMap<String, List> filesByCategory;
    /**
     * Done count per Cat.key; a missing key reads as 0.
     */
    public final LinkedHashMap<String, Integer> progressByCategory;
    public final TransferPoller pollTask;

    static {
        STABLE = 0;
    }

    /**
     * All three launchers are registered while the activity is being constructed, which meets the
     * AndroidX rule that registerForActivityResult is called before the activity reaches STARTED.
     */
    public PhoneMoveActivity() {
        ActivityResultContracts.RequestMultiplePermissions categoryContract = new ActivityResultContracts.RequestMultiplePermissions();
        categoryPermissionLauncher = registerForActivityResult(categoryContract, new ScanResultCallback(this, 0));
        mainHandler = new Handler(Looper.getMainLooper());
        sentBytes = new AtomicLong(0L);
        sentFiles = new AtomicLong(0L);
        currentRecvJobId = "";
        peerName = "\u5bf9\u65b9\u8bbe\u5907";
        categories = new ArrayList<>(Arrays.asList(new Cat("contacts", "\u8054\u7cfb\u4eba", "\ud83d\udcc7"),
                new Cat("call", "\u901a\u8bdd\u8bb0\u5f55", "\ud83d\udcde"),
                new Cat("sms", "\u4fe1\u606f", "\ud83d\udcac"),
                new Cat("images", "\u56fe\u7247", "\ud83d\uddbc"),
                new Cat("videos", "\u89c6\u9891", "\ud83c\udfac"),
                new Cat("audio", "\u97f3\u4e50 / \u5f55\u97f3", "\ud83c\udfb5"),
                new Cat("docs", "\u6587\u6863 / \u7b14\u8bb0", "\ud83d\udcdd"),
                new Cat("apps", "\u5e94\u7528", "\ud83d\udce6")));
        ActivityResultContracts.RequestMultiplePermissions permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        permissionLauncher = registerForActivityResult(permissionsContract, new ScanResultCallback(this, 1));
        ScanContract contract = new ScanContract();
        scanLauncher = registerForActivityResult(contract, new ScanResultCallback(this, 2));
        filesByCategory = new LinkedHashMap<>();
        progressByCategory = new LinkedHashMap<>();
        pollTask = new TransferPoller(this, 0);
    }

    /**
     * Static helper that uploads one file to the peer's rootUrl with its token. It records the
     * counter value first and passes it to ProgressLambda. Any throwable, including failure to
     * open the file, turns into false. Example: counter at 5000, upload fails after 2000 more
     * bytes were counted, counter goes back to 5000.
     */
    public static final boolean uploadFile(PhoneMoveActivity activity, Peer peer, File file) {
        AtomicLong sentBytes = activity.sentBytes;
        long before = sentBytes.get();
        boolean ok;
        // try-with-resources closes the stream whether the upload succeeds or throws.
        try (FileInputStream stream = new FileInputStream(file)) {
            ok = ServerConnector.uploadFile(peer.rootUrl, peer.token, file.getName(), stream, file.length(),
                    new ProgressLambda(activity, before));
        } catch (Throwable e) {
            ok = false;
        }
        // A failed upload must not leave its partial bytes in the progress counter
        if (!ok) {
            sentBytes.set(before);
        }
        return ok;
    }

    /**
     * Binary units with one decimal for KB and MB and two for GB; Locale.US keeps a dot as the
     * decimal mark. Examples: 1023 gives "1023 B", 1536 gives "1.5 KB", 3 * 1024^3 gives "3.00
     * GB". Zero and negative values give "0 B".
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0L) {
            return "0 B";
        }
        if (bytes < 1024L) {
            return bytes + " B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024.0) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024.0) {
            return String.format(Locale.US, "%.1f MB", mb);
        }
        return String.format(Locale.US, "%.2f GB", mb / 1024.0);
    }

    /**
     * Maps a permission name to a fixed display label. The image and video permissions share one
     * label, held in mediaLabel.
     */
    public static final String permissionLabel(PhoneMoveActivity activity, String permission) {
        String mediaLabel = "\u7167\u7247\u548c\u89c6\u9891";
        switch (permission) {
            case "android.permission.READ_SMS":
                return "\u77ed\u4fe1";
            case "android.permission.READ_CALL_LOG":
                return "\u901a\u8bdd\u8bb0\u5f55";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "\u5b58\u50a8";
            case "android.permission.READ_MEDIA_IMAGES":
                return mediaLabel;
            case "android.permission.READ_MEDIA_AUDIO":
                return "\u97f3\u4e50\u548c\u97f3\u9891";
            case "android.permission.READ_MEDIA_VIDEO":
                return mediaLabel;
            case "android.permission.READ_CONTACTS":
                return "\u901a\u8baf\u5f55";
            default:
                break;
        }
        // Unknown permission: show its short name
        int dot = permission.lastIndexOf('.');
        // Example: "android.permission.CAMERA" gives "CAMERA"; a name with no dot comes back
        // whole.
        return dot == -1 ? permission : permission.substring(dot + 1);
    }

    /**
     * One line per category in list order: icon, title and a state chosen from the file-list size
     * and the done count, with a missing map entry counted as 0. Of four states, the first applies
     * when there are no files, the second when done reaches the size, the third (showing
     * done/size) when some are done, and the fourth when none are. Example: size 10, done 4 gives
     * the third state with "4/10".
     */
    public static final String categoryProgressText(PhoneMoveActivity activity) {
        StringBuilder builder = new StringBuilder();
        for (Cat category : activity.categories) {
            List files = activity.filesByCategory.get(category.key);
            int done = 0;
            int size;
            if (files != null) {
                size = files.size();
            } else {
                size = 0;
            }
            Integer progress = activity.progressByCategory.get(category.key);
            if (progress != null) {
                done = progress;
            }
            String state = size == 0 ? "\u2014"
                    : done >= size ? "\u2713" : done > 0 ? "\u8fdb\u884c\u4e2d " + done + "/" + size : "\u7b49\u5f85";
            builder.append(category.icon + " " + category.title + "  " + state + "\n");
        }
        // trim drops the newline after the last line.
        return builder.toString().trim();
    }

    /**
     * Confirmation before a move starts; only the positive button continues
     * (PhoneMoveDialogListener mode 0), and the null negative listener just dismisses.
     */
    public final void showTransferWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u642c\u5bb6\u987b\u77e5");
        builder.setMessage("\u00b7 \u76ee\u6807\u8bbe\u5907\u4e0a\u540c\u540d\u6587\u4ef6\u4f1a\u88ab\u8986\u76d6\n\u00b7 \u7167\u7247\u3001\u89c6\u9891\u3001\u97f3\u4e50\u4f1a\u6536\u8fdb\u7cfb\u7edf\u76f8\u518c/\u97f3\u4e50\u5e93\n\u00b7 \u901a\u8baf\u5f55\u4e3a .vcf\uff0c\u5230\u65b0\u673a\u70b9\u4e00\u4e0b\u5373\u53ef\u5bfc\u5165\n\u00b7 \u4f20\u8f93\u4e2d\u8bf7\u4fdd\u6301\u5728\u642c\u5bb6\u9875\u9762\uff0c\u4e0d\u8981\u5173\u95ed\u70ed\u70b9\u6216\u5207\u6362 WLAN\n\n\u4e0d\u652f\u6301\u642c\u5bb6\uff1aWiFi \u5bc6\u7801\u3001\u58c1\u7eb8\u3001\u84dd\u7259\u914d\u5bf9\u3001\u5e94\u7528\u5185\u90e8\u6570\u636e\uff08\u7b2c\u4e09\u65b9 App \u65e0\u7cfb\u7edf\u6743\u9650\uff09");
        builder.setPositiveButton("\u5f00\u59cb\u642c\u5bb6", new PhoneMoveDialogListener(this, 0));
        builder.setNegativeButton("\u53d6\u6d88", null);
        builder.show();
    }

    /**
     * An empty list returns before restoring is set or the gauge text changes. Otherwise the flag
     * and text are set on the calling thread, and the import runs in TransferWorker on a new
     * thread.
     */
    public final void importReceivedFiles(List files) {
        if (files.isEmpty()) {
            return;
        }
        restoring = true;
        tvDoneGauge.setText("\u6b63\u5728\u56de\u5230\u624b\u673a\u5206\u7c7b\u2026");
        TransferWorker worker = new TransferWorker(this, files, 0);
        new Thread(worker::invoke).start();
    }

    /**
     * Returns the top-level files of stationDir whose names end in one of the listed extensions,
     * matched case-insensitively; subdirectories are not searched.
     */
    public final List listDocumentFiles() {
        List<String> extensions = Arrays.asList("txt", "md", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
        File[] files = manager.stationDir().listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            return Collections.emptyList();
        }
        ArrayList<File> documents = new ArrayList<>();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            // Plan files are bookkeeping, not user documents
            if (name.contains("_plan_")) {
                continue;
            }
            for (String extension : extensions) {
                // regionMatches with ignoreCase true compares the last extension.length()
                // characters; for a name shorter than the extension the start offset is negative
                // and the match is false.
                if (name.regionMatches(true, name.length() - extension.length(), extension, 0, extension.length())) {
                    documents.add(file);
                    break;
                }
            }
        }
        return documents;
    }

    /**
     * Each call starts a new thread running PhoneMoveLoader.
     */
    public final void startLoader() {
        PhoneMoveLoader loader = new PhoneMoveLoader(this, 0);
        new Thread(loader::invoke).start();
    }

    /**
     * Runs after a single category's permission request, whatever its outcome. The waiting step
     * runs once; without one the card and the rows are redrawn.
     */
    public final void continueAfterPermission(PhoneMoveLoader step) {
        // Cleared before either branch runs.
        pendingLoader = null;
        if (step != null) {
            step.invoke();
            return;
        }
        updatePermissionCard();
        renderCategories();
    }

    /**
     * A category row got its permission answer: refresh the card and reload the counts.
     */
    public final void finishTask() {
        updatePermissionCard();
        startLoader();
    }

    /**
     * Installs the received APKs in pendingFiles one after another. Runs on the UI thread.
     */
    public final void startInstall() {
        // The reference is kept so onDestroy can unregister the installer's receiver and clear its
        // busy flag.
        apkInstaller = new ApkInstaller(this, pendingFiles, new InstallProgressCallback(this, 1), new PhoneMoveProgressTask(this, 3));
        apkInstaller.start();
    }

    /**
     * A valid code was scanned and the select step is showing: ask for the read permissions once,
     * or load the counts straight away.
     */
    public final void onPeerSelected() {
        checkPermissionsAndStart();
    }

    /**
     * Builds the wanted list from the SDK level and keeps those not granted, in this order:
     * contacts, call log, SMS, then storage.
     */
    public final ArrayList<String> missingPermissions() {
        ArrayList<String> wanted = new ArrayList<>(Arrays.asList("android.permission.READ_CONTACTS",
                "android.permission.READ_CALL_LOG", "android.permission.READ_SMS"));
        String storagePermission;
        // From API 33 (TIRAMISU) media reading is split into three READ_MEDIA permissions; older
        // versions use one READ_EXTERNAL_STORAGE permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add("android.permission.READ_MEDIA_IMAGES");
            wanted.add("android.permission.READ_MEDIA_VIDEO");
            storagePermission = "android.permission.READ_MEDIA_AUDIO";
        } else {
            storagePermission = "android.permission.READ_EXTERNAL_STORAGE";
        }
        wanted.add(storagePermission);
        String[] permissions = wanted.toArray(new String[0]);
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Any result other than PERMISSION_GRANTED counts as missing. List order is kept for
            // display.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Opens the newest file in stationDir that ends in "." plus the extension, matched
     * case-insensitively. The strict comparison keeps the first file seen when two share a
     * timestamp. If none is found, a toast is shown and nothing opens.
     */
    public final void openLatestFile(String extension) {
        File latest = null;
        File[] files = manager.stationDir().listFiles();
        if (files != null) {
            String suffix = ".".concat(extension);
            for (File candidate : files) {
                if (candidate.isFile()) {
                    String name = candidate.getName();
                    if (name.regionMatches(true, name.length() - suffix.length(), suffix, 0, suffix.length())
                            && (latest == null || latest.lastModified() < candidate.lastModified())) {
                        latest = candidate;
                    }
                }
            }
        }
        if (latest == null) {
            toast("\u6ca1\u6709\u627e\u5230 ." + extension + " \u6587\u4ef6");
            return;
        }
        // "vcf" gets the vCard type; any other extension is opened with the APK package type.
        String mimeType = "vcf".equals(extension) ? "text/x-vcard" : "application/vnd.android.package-archive";
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", latest);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Throwable e) {
            toast("\u6ca1\u6709\u53ef\u5904\u7406\u8be5\u6587\u4ef6\u7684\u5e94\u7528");
        }
    }

    /**
     * Builds one line per stats entry, skipping null entries; a missing name becomes "". The ratio
     * comes from the overall sent/totalBytes, not from the entry, so every row switches to its
     * finished form together. Example: totalBytes 1000, sent 999 gives 0.999, which passes the
     * threshold; sent 998 shows count and size instead.
     */
    public final String statsProgressText(long sent) {
        JSONArray stats = currentStatsJson;
        if (stats == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int length = stats.length();
        for (int i = 0; i < length; i++) {
            JSONObject stat = stats.optJSONObject(i);
            if (stat != null) {
                String name = stat.optString("name");
                long bytes = stat.optLong("bytes", 0L);
                int count = stat.optInt("count", 0);
                double ratio;
                if (totalBytes > 0L) {
                    ratio = (double) sent / totalBytes;
                } else {
                    ratio = 0.0;
                }
                builder.append(name + "  " + (ratio >= 0.999 ? "\u2713" : count + " \u9879 " + formatSize(bytes)) + "\n");
            }
        }
        return builder.toString().trim();
    }

    /**
     * Rebuilds every row from scratch, so calling it again after counts or permissions change
     * cannot leave stale rows.
     */
    public final void renderCategories() {
        containerCats.removeAllViews();
        for (Cat category : categories) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View item = layoutInflater.inflate(R.layout.item_move_cat, containerCats, false);
            ((TextView) item.findViewById(R.id.tvCatIcon)).setText(category.icon);
            ((TextView) item.findViewById(R.id.tvCatName)).setText(category.title);
            String key = category.key;
            String needPermission;
            if ("contacts".equals(key)) {
                needPermission = "android.permission.READ_CONTACTS";
            } else if ("call".equals(key)) {
                needPermission = "android.permission.READ_CALL_LOG";
            } else if ("sms".equals(key)) {
                needPermission = "android.permission.READ_SMS";
            } else if (Arrays.asList("images", "videos", "audio").contains(key)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    needPermission = "android.permission.READ_MEDIA_IMAGES";
                } else {
                    needPermission = "android.permission.READ_EXTERNAL_STORAGE";
                }
            } else {
                needPermission = null;
            }
            boolean denied = needPermission != null && ContextCompat.checkSelfPermission(this, needPermission) != PackageManager.PERMISSION_GRANTED;
            String meta;
            // Precedence: a denied permission wins over any count. Next come the zero-count texts
            // specific to SMS and contacts, then the general zero text, then the count with the
            // size added only when it is above 0.
            if (denied) {
                meta = "\u672a\u6388\u6743 \u00b7 \u70b9\u6309\u6388\u6743";
            } else if (category.count == 0 && "sms".equals(key)) {
                meta = "0 \u9879\uff08\u7cfb\u7edf\u9650\u5236\u7b2c\u4e09\u65b9\u8bfb\u53d6\u77ed\u4fe1\uff09";
            } else if (category.count == 0 && "contacts".equals(key)) {
                meta = "0 \u9879\uff08\u672c\u673a\u6ca1\u6709\u53ef\u8bfb\u53d6\u7684\u8054\u7cfb\u4eba\uff09";
            } else if (category.count == 0) {
                meta = "0 \u9879";
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(category.count + " \u9879");
                long size = category.sizeBytes;
                if (size > 0L) {
                    builder.append(" \u00b7 " + formatSize(size));
                }
                meta = builder.toString();
            }
            ((TextView) item.findViewById(R.id.tvCatMeta)).setText(meta);
            TextView checkView = (TextView) item.findViewById(R.id.tvCatCheck);
            boolean hasItems = category.count > 0;
            // INVISIBLE keeps the check's space so rows stay aligned; an unchecked item shows at
            // 0.15 alpha, and a row with no items is dimmed to 0.45.
            checkView.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);
            checkView.setAlpha(category.checked ? 1.0F : 0.15F);
            item.setAlpha(hasItems ? 1.0F : 0.45F);
            // The listener receives the denied flag and the permission name, so a tap can either
            // ask for that permission or toggle the check.
            item.setOnClickListener(new CategoryToggleListener(denied, needPermission, this, hasItems, category, checkView));
            containerCats.addView(item);
        }
        // Keeps the summary and the select-all label in step with the rows just drawn.
        updateSummary();
    }

    /**
     * With nothing missing it refreshes the card and loads counts at once. Otherwise the system
     * dialog is used only while the "asked_move_perms" flag in the "app" preferences is unset; its
     * answer goes to ScanResultCallback mode 1.
     */
    public final void checkPermissionsAndStart() {
        ArrayList<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            updatePermissionCard();
            startLoader();
            toast("\u6743\u9650\u5df2\u5168\u90e8\u6388\u6743");
            return;
        }
        pendingLoader = null;
        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        // After the first request the system may stop showing its dialog, so explain instead
        if (prefs.getBoolean("asked_move_perms", false)) {
            showMissingPermissions(missing);
            return;
        }
        // The flag is stored before the launch, so even an interrupted request counts as the one
        // system prompt.
        prefs.edit().putBoolean("asked_move_perms", true).apply();
        String[] permissions = missing.toArray(new String[0]);
        permissionLauncher.launch(permissions);
    }

    /**
     * A checked category with zero items is left out, so it adds nothing to the summary.
     */
    public final ArrayList<Cat> selectedCategories() {
        ArrayList<Cat> selected = new ArrayList<>();
        for (Cat category : categories) {
            if (category.checked && category.count > 0) {
                selected.add(category);
            }
        }
        return selected;
    }

    /**
     * An empty list returns without a dialog. The labels are joined with a separator and limit -1,
     * which means no truncation, using PhoneMoveTextMapper mode 1. The retry button passes the
     * same missing list on, and the neutral button uses PhoneMoveDialogListener mode 1.
     */
    public final void showMissingPermissions(List missing) {
        if (missing.isEmpty()) {
            return;
        }
        String labels = CollectionsKt.joinToString(missing, "\u3001", "", "", -1, "...", new PhoneMoveTextMapper(this, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u8fd8\u5dee " + missing.size() + " \u9879\u6743\u9650\uff1a" + labels);
        builder.setMessage("\u7f3a\u5c11\u7684\u6743\u9650\uff1a" + labels
                + "\n\n\u00b7 \u70b9\u300c\u518d\u8bd5\u4e00\u6b21\u300d\u4f1a\u91cd\u65b0\u5f39\u51fa\u7cfb\u7edf\u6388\u6743\u6846\uff08\u82e5\u7cfb\u7edf\u5df2\u7ecf\u4e0d\u518d\u5f39\uff0c\u4f1a\u7acb\u523b\u56de\u5230\u8fd9\u91cc\uff09\n\u00b7 \u70b9\u300c\u53bb\u8bbe\u7f6e\u300d\u624b\u52a8\u6253\u5f00\uff1a\u8bbe\u7f6e \u2192 \u5e94\u7528\u7ba1\u7406 \u2192 \u53cb\u4f73\u4e92\u4f20 \u2192 \u6743\u9650 \u2192 \u628a\u300c\u5b58\u50a8 / \u7167\u7247\u548c\u89c6\u9891 / \u97f3\u4e50\u548c\u97f3\u9891 / \u901a\u8baf\u5f55 / \u7535\u8bdd / \u77ed\u4fe1\u300d\u5168\u90e8\u5141\u8bb8");
        builder.setPositiveButton("\u518d\u8bd5\u4e00\u6b21", new DeleteConfirmListener(this, 2, missing));
        PhoneMoveDialogListener settingsListener = new PhoneMoveDialogListener(this, 1);
        builder.setNeutralButton("\u53bb\u8bbe\u7f6e", settingsListener);
        builder.setNegativeButton("\u53d6\u6d88", null);
        builder.show();
    }

    /**
     * GONE removes the hidden steps from layout, so only the chosen one takes space.
     */
    public final void showStep(TransferStep step) {
        stepRole.setVisibility(step == TransferStep.ROLE ? View.VISIBLE : View.GONE);
        stepQr.setVisibility(step == TransferStep.QR ? View.VISIBLE : View.GONE);
        stepSelect.setVisibility(step == TransferStep.SELECT ? View.VISIBLE : View.GONE);
        stepProgress.setVisibility(step == TransferStep.PROGRESS ? View.VISIBLE : View.GONE);
        stepDone.setVisibility(step == TransferStep.DONE ? View.VISIBLE : View.GONE);
    }

    public final void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after the card's views are bound in onCreate; it rereads permissions on every call.
     */
    public final void updatePermissionCard() {
        ArrayList<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            tvPermTitle.setText("\u6743\u9650\u5df2\u5168\u90e8\u6388\u6743");
            tvPermDesc.setText("\u53ef\u4ee5\u8bfb\u53d6\u901a\u8baf\u5f55\u3001\u901a\u8bdd\u8bb0\u5f55\u3001\u77ed\u4fe1\u3001\u76f8\u518c\u4e0e\u97f3\u9891");
        } else {
            tvPermTitle.setText("\u4e00\u952e\u6388\u6743\uff08\u8fd8\u5dee " + missing.size() + " \u9879\uff09");
            tvPermDesc.setText("\u7f3a\uff1a" + CollectionsKt.joinToString(missing, "\u3001", "", "", -1, "...", new PhoneMoveTextMapper(this, 2))
                    + "\n\u70b9\u8fd9\u91cc\u7533\u8bf7\uff1b\u82e5\u70b9\u4e86\u6ca1\u53cd\u5e94\uff0c\u8bf4\u660e\u7cfb\u7edf\u4e0d\u518d\u5f39\u6846\uff0c\u9700\u53bb\u8bbe\u7f6e\u91cc\u6253\u5f00");
        }
    }

    /**
     * Item count and bytes are summed only over selectedCategories. The label is decided from
     * categories that have items: its alternate text shows only when every one of them is checked.
     * With no such category it keeps the default text.
     */
    public final void updateSummary() {
        ArrayList<Cat> selected = selectedCategories();
        int items = 0;
        for (Cat category : selected) {
            items += category.count;
        }
        long bytes = 0L;
        for (Cat category : selected) {
            bytes += category.sizeBytes;
        }
        tvSelSummary.setText("\u5df2\u9009\u62e9 " + items + " \u9879 \u00b7 \u7ea6 " + formatSize(bytes));
        ArrayList<Cat> withItems = new ArrayList<>();
        for (Cat category : categories) {
            if (category.count > 0) {
                withItems.add(category);
            }
        }
        String label;
        if (withItems.isEmpty()) {
            label = "\u5168\u9009";
        } else {
            boolean allChecked = true;
            for (Cat category : withItems) {
                if (!category.checked) {
                    allChecked = false;
                    break;
                }
            }
            label = allChecked ? "\u53d6\u6d88\u5168\u9009" : "\u5168\u9009";
        }
        tvAllCats.setText(label);
    }

    @Override
    public final void onDestroy() {
        // Set first, so any thread reading it sees the activity is going away.
        cancelled = true;
        ApkInstaller installer = apkInstaller;
        if (installer != null) {
            try {
                installer.context.unregisterReceiver(installer.resultReceiver);
            } catch (Throwable e) {
                // receiver was not registered
            }
            // The installer object is then dropped.
            installer.busy = false;
        }
        apkInstaller = null;
        mainHandler.removeCallbacks(pollTask);
        // removeCallbacksAndMessages(null) also clears any other runnable or message posted to
        // this handler, not just pollTask.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_phone_move);
        // The helpers are created before the views are bound, and updatePermissionCard at the end
        // needs tvPermTitle and tvPermDesc already found.
        manager = new DeviceExporter(this);
        transferHelper = new TransferHelper(this);
        peerStore = new PeerStore(this);
        stepRole = (LinearLayout) findViewById(R.id.stepRole);
        stepQr = (LinearLayout) findViewById(R.id.stepQr);
        stepSelect = (LinearLayout) findViewById(R.id.stepSelect);
        stepProgress = (LinearLayout) findViewById(R.id.stepProgress);
        stepDone = (LinearLayout) findViewById(R.id.stepDone);
        ivMoveQr = (ImageView) findViewById(R.id.ivMoveQr);
        tvMoveUrl = (TextView) findViewById(R.id.tvMoveUrl);
        tvTargetName = (TextView) findViewById(R.id.tvTargetName);
        containerCats = (LinearLayout) findViewById(R.id.containerCats);
        tvAllCats = (TextView) findViewById(R.id.tvAllCats);
        tvSelSummary = (TextView) findViewById(R.id.tvSelSummary);
        tvPermTitle = (TextView) findViewById(R.id.tvPermTitle);
        tvPermDesc = (TextView) findViewById(R.id.tvPermDesc);
        tvProgressTitle = (TextView) findViewById(R.id.tvProgressTitle);
        tvMovePercent = (TextView) findViewById(R.id.tvMovePercent);
        tvMoveSpeed = (TextView) findViewById(R.id.tvMoveSpeed);
        pbMove = (ProgressBar) findViewById(R.id.pbMove);
        tvMoveCur = (TextView) findViewById(R.id.tvMoveCur);
        tvMoveCats = (TextView) findViewById(R.id.tvMoveCats);
        btnStopMove = (TextView) findViewById(R.id.btnStopMove);
        tvDoneTitle = (TextView) findViewById(R.id.tvDoneTitle);
        tvDoneGauge = (TextView) findViewById(R.id.tvDoneGauge);
        tvDoneSuccessLine = (TextView) findViewById(R.id.tvDoneSuccessLine);
        tvDoneDetail = (TextView) findViewById(R.id.tvDoneDetail);
        btnDoneContacts = (TextView) findViewById(R.id.btnDoneContacts);
        btnDoneApk = (TextView) findViewById(R.id.btnDoneApk);
        btnDoneFinish = (TextView) findViewById(R.id.btnDoneFinish);
        ((LinearLayout) findViewById(R.id.btnRoleNew)).setOnClickListener(new PhoneMoveClickListener(this, 0));
        ((LinearLayout) findViewById(R.id.btnRoleOld)).setOnClickListener(new PhoneMoveClickListener(this, 3));
        ((TextView) findViewById(R.id.tvRoleManual)).setOnClickListener(new PhoneMoveClickListener(this, 4));
        ((TextView) findViewById(R.id.tvMoveBack1)).setOnClickListener(new PhoneMoveClickListener(this, 5));
        ((TextView) findViewById(R.id.tvMoveBack2)).setOnClickListener(new PhoneMoveClickListener(this, 6));
        findViewById(R.id.bannerMovePerm).setOnClickListener(new PhoneMoveClickListener(this, 7));
        tvAllCats.setOnClickListener(new PhoneMoveClickListener(this, 8));
        ((TextView) findViewById(R.id.btnStartMove)).setOnClickListener(new PhoneMoveClickListener(this, 9));
        btnStopMove.setOnClickListener(new PhoneMoveClickListener(this, 10));
        btnDoneFinish.setOnClickListener(new PhoneMoveClickListener(this, 11));
        btnDoneContacts.setOnClickListener(new PhoneMoveClickListener(this, 1));
        btnDoneApk.setOnClickListener(new PhoneMoveClickListener(this, 2));
        updatePermissionCard();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Permissions may have changed in the system settings meanwhile
        if (stepSelect.getVisibility() == View.VISIBLE) {
            // The counts are reloaded too, so a category allowed in settings gets real numbers.
            updatePermissionCard();
            startLoader();
        }
    }
}
