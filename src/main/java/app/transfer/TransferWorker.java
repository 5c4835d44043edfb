/*
 * Runs one of two background jobs for PhoneMoveActivity, chosen by kind. Kind 0 takes a list of
 * received files and imports .vcf contacts through TransferHelper. It then records .apk files,
 * places every other file as image, video, audio or doc by extension, and posts a ScanResult tally
 * to the main handler. Other kinds export each selected category into DeviceExporter's station
 * directory and detect the new files. They write a JSON plan, upload the plan and then each file
 * to the Peer in payload, and post progress and a summary. Shared maps and byte totals on the
 * activity are written directly here, while UI steps are posted to activity.mainHandler.
 */
package app.transfer;

import android.os.Build;
import android.os.Handler;

import androidx.activity.TaskRunnable;
import androidx.emoji2.text.ActionRunnable;

import app.collect.Counter;
import app.result.NullCheck;
import app.result.Target;
import app.support.RuntimeHelpers;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// TransferWorker — background work for the phone-move screen.
//   kind == 0    : puts received files (contacts, media, docs, apks) back in place
//   other kinds  : exports each category to the station dir and sends the files to a peer
public final class TransferWorker extends Lambda implements Function0 {
    /**
     * 0 selects the restore job; any other value selects the export-and-send job, in both invoke()
     * and execute().
     */
    public final int kind;
    public final PhoneMoveActivity activity;
    /**
     * Holds a List of File for kind 0 and a Peer for other kinds; passing the other type makes the
     * matching cast fail with ClassCastException.
     */
    public final Object payload;

    public TransferWorker(PhoneMoveActivity activity, Object payload, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * Both kinds do the same thing here; execute() picks the work by kind. The returned Unit
     * carries no data.
     */
    @Override public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                execute();
                return unit;
            default:
                execute();
                return unit;
        }
    }

    /**
     * Dispatches on kind and lets any throwable escape unchanged, so callers see the original
     * exception type rather than a wrapper.
     */
    public final void execute() {
        try {
            switch (kind) {
                case 0:
                    runKindZero();
                    return;
                default:
                    runKindOne();
                    return;
            }
        } catch (Throwable t) {
            // rethrow always throws, so this outer throw is never reached; it only lets the catch
            // block end abruptly as Java requires.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original object is thrown even when it is a
        // checked exception the signature does not declare.
        throw (T) thrown;
    }

    /**
     * Restores received files in three passes over the same list: contacts first, then APKs are
     * only recorded, then every other regular file is placed by category. Directories and other
     * non-files are skipped in every pass.
     */
    private void runKindZero() {
        // payload is a List<File>
        TransferHelper helper = activity.transferHelper;
        // A null helper is reported through throwUninitialized before any file is touched.
        if (helper == null) {
            RuntimeHelpers.throwUninitialized("transferHelper");
            throw null;
        }

        Iterable files = (List) payload;
        PhoneMoveActivity activity = this.activity;
        PhoneMoveTextMapper onStatus = new PhoneMoveTextMapper(activity, 0);

        RuntimeHelpers.checkNotNullParameter("files", files);

        // Every counter starts at zero, so the tally posted at the end reflects only this call.
        ScanResult total = new ScanResult();
        total.contacts  = 0;
        total.images    = 0;
        total.videos    = 0;
        total.audio     = 0;
        total.docs      = 0;
        total.apks      = new ArrayList();
        total.failed    = 0;

        // Filter .vcf files
        ArrayList vcfFiles = new ArrayList();
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            File f = (File) next;
            if (f.isFile()) {
                String name = f.getName();
                RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name);
                // The suffix match ignores case, so both a.vcf and A.VCF count as contact files.
                if (StringsKt.endsWith(name, ".vcf", true)) {
                    vcfFiles.add(next);
                }
            }
        }

        // Filter .apk files
        ArrayList apkFiles = new ArrayList();
        Iterator it2 = files.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            File f = (File) next;
            if (f.isFile()) {
                String name = f.getName();
                RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name);
                if (StringsKt.endsWith(name, ".apk", true)) {
                    apkFiles.add(next);
                }
            }
        }

        // APKs are not installed here; they are only handed on in the tally's apks list.
        total.apks.addAll(apkFiles);

        // The status line is shown once for the whole batch of vCards, not once per file.
        if (!vcfFiles.isEmpty()) {
            onStatus.invoke("正在导入通讯录（" + vcfFiles.size() + " 个文件）…");
            Iterator it3 = vcfFiles.iterator();
            while (it3.hasNext()) {
                File vcf = (File) it3.next();
                Object result;
                try {
                    // Each vCard is imported on its own. A file that throws adds one to failed
                    // while later files are still tried, and imported counts add up across files.
                    int imported = helper.importContacts(vcf);
                    total.contacts += imported;
                    result = Unit.INSTANCE;
                } catch (Throwable t) {
                    result = RuntimeHelpers.createFailure(t);
                }
                if (NullCheck.exceptionOrNull(result) != null) {
                    total.failed++;
                }
            }
        }

        // Filter media files (not .vcf, not .apk)
        ArrayList mediaFiles = new ArrayList();
        Iterator it4 = files.iterator();
        while (it4.hasNext()) {
            Object next = it4.next();
            File f = (File) next;
            if (f.isFile()) {
                String name = f.getName();
                RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name);
                // Media here means any regular file that is neither .vcf nor .apk (again ignoring
                // case), so documents and unknown extensions land here too.
                if (!StringsKt.endsWith(name, ".vcf", true)) {
                    String name2 = f.getName();
                    RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name2);
                    if (!StringsKt.endsWith(name2, ".apk", true)) {
                        mediaFiles.add(next);
                    }
                }
            }
        }

        int count = 0;
        Iterator it5 = mediaFiles.iterator();
        while (it5.hasNext()) {
            File f = (File) it5.next();
            String name = f.getName();
            RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name);
            // The extension is the text after the last dot, lowercased with the ROOT locale;
            // IMG_1.JPG gives jpg, and a name with no dot such as README gives the empty string.
            String löwerCase = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
            RuntimeHelpers.checkNotNullExpressionValue("toLowerCase(...)", löwerCase);

            String categoryKey;
            // The sets are checked in a fixed order, so an extension present in more than one set
            // takes the earlier category. Anything found in none of the three, including an empty
            // extension, falls back to doc.
            if (helper.extensions.contains(löwerCase)) {
                categoryKey = "image";
            } else if (helper.typeNames.contains(löwerCase)) {
                categoryKey = "video";
            } else if (helper.pathNames.contains(löwerCase)) {
                categoryKey = "audio";
            } else {
                categoryKey = "doc";
            }

            // count is 1-based, so the third of five media files shows 3/5 in the status line.
            count++;
            StringBuilder sb = new StringBuilder("正在归位 ");
            sb.append(f.getName());
            sb.append("（");
            sb.append(count);
            sb.append("/");
            sb.append(mediaFiles.size());
            sb.append("）");
            onStatus.invoke(sb.toString());

            Object exportResult;
            try {
                // exportFile yields a Boolean. A thrown exception is turned into a Failure, which
                // is read as false below.
                exportResult = helper.exportFile(f, categoryKey);
            } catch (Throwable t) {
                exportResult = RuntimeHelpers.createFailure(t);
            }
            Boolean ok = Boolean.FALSE;
            if (!(exportResult instanceof Failure)) {
                ok = (Boolean) exportResult;
            }
            boolean success = ok.booleanValue();

            // The string switch compares the hash first and then the exact key; a hash match with
            // a different key falls through to a docs count. Since categoryKey is always one of
            // the four values set above, only doc reaches the default branch.
            if (success) {
                switch (categoryKey.hashCode()) {
                    case 93166550:   // "audio"
                        if (categoryKey.equals("audio")) { total.audio++; break; }
                        // fall through
                    case 100313435:  // "image"
                        if (categoryKey.equals("image")) { total.images++; break; }
                        // fall through
                    default:
                        total.docs++;
                        break;
                    case 112202875:  // "video"
                        if (categoryKey.equals("video")) { total.videos++; break; }
                        total.docs++;
                        break;
                }
            } else {
                // A false return and an exception both add one to failed, the same counter the
                // contact pass uses.
                total.failed++;
            }
        }

        // The tally, the original file list and the activity go to mainHandler in one runnable,
        // after every file has been processed.
        activity.mainHandler.post(new ActionRunnable(activity, total, files, 5));
    }

    /**
     * Phases run in order because later ones read the targets list and station directory contents
     * built by earlier ones.
     */
    private void runKindOne() throws JSONException {
        ArrayList targets = new ArrayList();
        int batchSize = PhoneMoveActivity.BATCH_SIZE;

        // Phase 1: copy each category to the station dir
        ArrayList types = activity.selectedCategories();
        PhoneMoveActivity activity = this.activity;
        Iterator it = types.iterator();
        while (it.hasNext()) {
            Cat type = (Cat) it.next();
            // A set cancelled flag skips each remaining category; the check after the loop then
            // stops before any plan is built or anything is uploaded.
            if (activity.cancelled) continue;

            // A TaskRunnable for this category is posted before its export begins.
            activity.mainHandler.post(new TaskRunnable(activity, 10, type));

            DeviceExporter manager = activity.manager;
            if (manager == null) {
                RuntimeHelpers.throwUninitialized("manager");
                throw null;
            }
            File stationDir = manager.stationDir();

            Set preCopySet;
            {
                // Names in the station directory are captured before copying, so that afterwards
                // only files that appeared during this category's export are attributed to it. A
                // null listing counts as an empty directory.
                File[] entries = stationDir.listFiles();
                if (entries != null) {
                    ArrayList names = new ArrayList(entries.length);
                    for (File entry : entries) names.add(entry.getName());
                    preCopySet = CollectionsKt.toSet(names);
                } else {
                    preCopySet = SetsKt.emptySet();
                }
            }

            // Dispatch by category key
            try {
                String key = type.key;
                // Each category key selects one exporter call; a key with no matching case, and
                // docs, export nothing here.
                switch (key.hashCode()) {
                    case -1185250696:
                        if (key.equals("images")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            // Images and videos come from one query and are split by isVideo. Each
                            // kept item is replaced by MediaItem.withSelected before copyImages
                            // runs.
                            Iterable mediaItems = mgr.queryPhotosAndVideos();
                            ArrayList filtered = new ArrayList();
                            for (Object obj : mediaItems) {
                                MediaItem mi = (MediaItem) obj;
                                if (!mi.isVideo) filtered.add(obj);
                            }
                            ArrayList selected = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                            for (MediaItem mi : (ArrayList<MediaItem>) filtered) {
                                selected.add(MediaItem.withSelected(mi));
                            }
                            NoopCallback cb = NoopCallback.TWO;
                            mgr.copyImages(stationDir, selected, cb);
                            break;
                        }
                        // fall through
                    case -816678056:
                        if (key.equals("videos")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            Iterable mediaItems = mgr.queryPhotosAndVideos();
                            ArrayList filtered = new ArrayList();
                            for (Object obj : mediaItems) {
                                MediaItem mi = (MediaItem) obj;
                                if (mi.isVideo) filtered.add(obj);
                            }
                            ArrayList selected = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                            for (MediaItem mi : (ArrayList<MediaItem>) filtered) {
                                selected.add(MediaItem.withSelected(mi));
                            }
                            NoopCallback cb = NoopCallback.THREE;
                            mgr.copyImages(stationDir, selected, cb);
                            break;
                        }
                        // fall through
                    case -567451565:
                        if (key.equals("contacts")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            mgr.exportContacts(stationDir);
                            break;
                        }
                        // fall through
                    case 114009:
                        if (key.equals("sms")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            mgr.exportSms(stationDir);
                            break;
                        }
                        // fall through
                    case 3000946:
                        if (key.equals("apps")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            Iterable appItems = mgr.queryApps();
                            ArrayList apps = new ArrayList(CollectionsKt.collectionSizeOrDefault(appItems, 10));
                            for (Object obj : appItems) {
                                AppItem ai = (AppItem) obj;
                                // Each app is rebuilt with the same label, package, size and
                                // source dir and a final argument of true before the static
                                // copyApps call.
                                apps.add(new AppItem(ai.label, ai.packageName, ai.size, ai.sourceDir, true));
                            }
                            NoopCallback cb = NoopCallback.ONE;
                            DeviceExporter.copyApps(stationDir, apps, cb);
                            break;
                        }
                        // fall through
                    case 3045982:
                        if (key.equals("call")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            mgr.exportCallLog(stationDir);
                            break;
                        }
                        // fall through
                    case 3088955:
                        if (key.equals("docs")) { // collected below via listDocumentFiles()
                            break;
                        }
                        // fall through
                    case 93166550:
                        if (key.equals("audio")) {
                            DeviceExporter mgr = activity.manager;
                            if (mgr == null) {
                                RuntimeHelpers.throwUninitialized("manager");
                                throw null;
                            }
                            // Each audio item is rebuilt with the same fields and a final argument
                            // of true before copyAudio.
                            ArrayList audioList = mgr.queryAudio();
                            ArrayList<AudioItem> selected = new ArrayList<AudioItem>(
                                    CollectionsKt.collectionSizeOrDefault(audioList, 10));
                            for (AudioItem a : (ArrayList<AudioItem>) audioList) {
                                selected.add(new AudioItem(
                                        a.id, a.uri, a.name, a.size, a.duration, a.dateAdded, true));
                            }
                            NoopCallback cb = NoopCallback.FOUR;
                            mgr.copyAudio(stationDir, selected, cb);
                            break;
                        }
                        // fall through
                    default:
                        break;
                }
            } catch (Throwable t) {
                // An exporter failure is swallowed, so files it wrote before failing are still
                // picked up by the directory comparison below.
                RuntimeHelpers.createFailure(t);
            }
            List newFiles;
            // The docs file list comes from the activity, not from what the station directory
            // gained.
            if (RuntimeHelpers.areEqual(type.key, "docs")) {
                newFiles = activity.listDocumentFiles();
            } else {
                File[] postCopyEntries = stationDir.listFiles();
                if (postCopyEntries != null) {
                    ArrayList collected = new ArrayList();
                    for (File f : postCopyEntries) {
                        // A new file must be a regular file, its name must be absent before the
                        // copy, and it must not end in .part (checked with case); for example,
                        // photo.jpg.part is skipped.
                        if (f.isFile() && !preCopySet.contains(f.getName())) {
                            String name = f.getName();
                            RuntimeHelpers.checkNotNullExpressionValue("getName(...)", name);
                            if (!StringsKt.endsWith(name, ".part", false)) {
                                collected.add(f);
                            }
                        }
                    }
                    newFiles = collected;
                } else {
                    newFiles = CollectionsKt.emptyList();
                }
            }

            // The activity keeps its own list copy per category, and its progress count for that
            // category restarts at 0.
            ArrayList snapshot = new ArrayList(newFiles);
            activity.filesByCategory.put(type.key, snapshot);
            activity.progressByCategory.put(type.key, 0);

            int total = CollectionsKt.collectionSizeOrDefault(newFiles, 10);
            ArrayList targetSet = new ArrayList(total);
            for (File file : (List<File>) newFiles) {
                String key = type.key;
                // Every new file becomes a Target tagged with its category key, so targets keeps
                // the order of the categories.
                targetSet.add(new Target(key, file));
            }
            targets.addAll(targetSet);
        }

        if (activity.cancelled) return;

        // Phase 2: dedup files by absolute path
        int dedupSize = CollectionsKt.collectionSizeOrDefault(targets, 10);
        ArrayList rawFiles = new ArrayList(dedupSize);
        Iterator it2 = targets.iterator();
        while (it2.hasNext()) {
            rawFiles.add(((Target) it2.next()).file);
        }

        HashSet seenPaths = new HashSet();
        ArrayList allFileList = new ArrayList();
        Iterator fileIt = rawFiles.iterator();
        while (fileIt.hasNext()) {
            Object next = fileIt.next();
            File f = (File) next;
            if (seenPaths.add(f.getAbsolutePath())) {
                allFileList.add(next);
            }
        }

        // Calculate total bytes
        long totalBytes = 0L;
        Iterator fit = allFileList.iterator();
        while (fit.hasNext()) {
            File f = (File) fit.next();
            totalBytes += f.length();
        }

        // An empty list or a zero byte total (for example, only empty files) posts PhoneMoveTask
        // kind 0 and ends without writing a plan or uploading.
        boolean nothingToSend = allFileList.isEmpty();
        boolean zeroTotal = totalBytes <= 0L;
        if (!nothingToSend && !zeroTotal) {
            // Something to send
        } else {
            PhoneMoveActivity activity2 = this.activity;
            activity2.mainHandler.post(new PhoneMoveTask(activity2, 0));
            return;
        }

        // The total is published on the activity and sentBytes is reset before the start update is
        // posted.
        this.activity.totalBytes = totalBytes;
        this.activity.sentBytes.set(0L);

        // Phase 3: build plan/manifest JSON
        JSONObject planJson = new JSONObject();
        PhoneMoveActivity act2 = this.activity;

        planJson.put("total", totalBytes);
        planJson.put("count", allFileList.size());

        String phoneName = Build.MODEL;
        // Build.MODEL can be null, and then the device name falls back to Android.
        if (phoneName == null) phoneName = "Android";
        planJson.put("name", phoneName);
        planJson.put("ts", System.currentTimeMillis());

        JSONArray catArray = new JSONArray();
        // Per-category count and bytes are summed from targets rather than from the deduplicated
        // list, so one path listed under two categories is counted in both.
        ArrayList catList = act2.selectedCategories();
        Iterator catIt = catList.iterator();
        while (catIt.hasNext()) {
            Cat cat = (Cat) catIt.next();

            ArrayList catFiles = new ArrayList();
            Iterator tit = targets.iterator();
            while (tit.hasNext()) {
                Target t = (Target) tit.next();
                if (RuntimeHelpers.areEqual(t.categoryKey, cat.key)) {
                    catFiles.add(t);
                }
            }

            ArrayList fileList = new ArrayList(CollectionsKt.collectionSizeOrDefault(catFiles, 10));
            Iterator ctit = catFiles.iterator();
            while (ctit.hasNext()) {
                fileList.add(((Target) ctit.next()).file);
            }

            JSONObject catJson = new JSONObject();
            catJson.put("key", cat.key);
            catJson.put("name", cat.title);
            catJson.put("count", fileList.size());

            long catBytes = 0L;
            Iterator flit = fileList.iterator();
            while (flit.hasNext()) {
                catBytes += ((File) flit.next()).length();
            }
            catJson.put("bytes", catBytes);
            catArray.put(catJson);
        }
        planJson.put("cats", catArray);

        ArrayList fileNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(allFileList, 10));
        Iterator nameIt = allFileList.iterator();
        while (nameIt.hasNext()) {
            fileNames.add(((File) nameIt.next()).getName());
        }
        planJson.put("files", new JSONArray(fileNames));

        DeviceExporter manager = this.activity.manager;
        if (manager == null) {
            RuntimeHelpers.throwUninitialized("manager");
            throw null;
        }
        File stationDir = manager.stationDir();
        // The plan name embeds the current time in milliseconds, so each run writes a new file
        // beside the exported data.
        String planName = "_plan_" + System.currentTimeMillis() + ".json";
        File planFile = new File(stationDir, planName);

        try {
            String text = planJson.toString();
            RuntimeHelpers.checkNotNullExpressionValue("toString(...)", text);
            RuntimeHelpers.writeText(planFile, text);
        } catch (Throwable t) {
            // A failed write is swallowed, and the upload below still runs with the same plan
            // file.
            RuntimeHelpers.createFailure(t);
        }

        // Phase 4: notify UI start
        PhoneMoveActivity act3 = this.activity;
        act3.mainHandler.post(new PhoneMoveStartTask(act3, allFileList, totalBytes));

        // Phase 5: send files and track stats
        Object o_meta;
        Peer peer = (Peer) this.payload;
        PhoneMoveActivity act4 = this.activity;

        Counter metaCounter = new Counter();
        Counter mediaCounter = new Counter();

        // The plan is uploaded before any category file, and its upload result is ignored.
        PhoneMoveActivity.uploadFile(act4, peer, planFile);

        act4 = this.activity;
        Peer peer2 = (Peer) this.payload;
        int i = 0;
        Iterator tit3 = targets.iterator();
        while (true) {
            if (!tit3.hasNext()) break;
            Object o2 = tit3.next();
            int sec = i + 1;
            // i only counts targets and guards against int overflow; its value is not used
            // otherwise.
            if (i < 0) {
                RuntimeHelpers.throwIndexOverflow();
                throw null;
            }
            i = sec;

            Target t = (Target) o2;
            // Cancellation returns at once, so no summary is posted for a cancelled run.
            if (act4.cancelled) return;

            File f = t.file;

            // Finds the first category whose key matches the target's. If none matches, o_meta
            // ends null and the title shown is empty.
            Iterator catIt2 = act4.categories.iterator();
            do {
                if (!catIt2.hasNext()) {
                    o_meta = null;
                    break;
                }
                o_meta = catIt2.next();
            } while (!RuntimeHelpers.areEqual(((Cat) o_meta).key, t.categoryKey));
            Cat catMeta = (Cat) o_meta;

            String catTitle;
            if (catMeta == null || (catTitle = catMeta.title) == null) {
                catTitle = "";
            }
            // The current file and its category title are posted before the upload starts.
            act4.mainHandler.post(new ActionRunnable(act4, catTitle, f, 6));

            boolean sent = PhoneMoveActivity.uploadFile(act4, peer2, f);
            // A successful upload bumps mediaCounter and the category's progress; for example, a
            // prior count of 2 becomes 3, and a missing entry counts as 0. A failed upload bumps
            // metaCounter instead.
            if (sent) {
                mediaCounter.value++;
                Integer prev = (Integer) act4.progressByCategory.get(t.categoryKey);
                int newCount = (prev != null ? prev.intValue() : 0) + 1;
                act4.progressByCategory.put(t.categoryKey, newCount);
            } else {
                metaCounter.value++;
            }

            // A PhoneMoveTask of kind 1 is posted after every file, sent or not.
            act4.mainHandler.post(new PhoneMoveTask(act4, 1));
        }

        long elapsedMs = System.currentTimeMillis() - act4.startMs;
        double elapsedSec = (double) elapsedMs / 1000.0;
        // Speed is the planned total in bytes per second, not the bytes actually sent; for
        // example, 10,000,000 bytes over 4,000 ms gives 2,500,000. A zero elapsed time gives 0
        // instead of dividing by zero.
        double avgSpeed = elapsedSec > 0.0 ? (double) totalBytes / elapsedSec : 0.0;

        Handler uiHandler = act4.mainHandler;
        Peer peer3 = (Peer) this.payload;
        // The summary carries both counters, the byte total, the timing figures and the peer.
        uiHandler.post(new TransferDoneUpdate(act4, mediaCounter, metaCounter, totalBytes, elapsedSec, avgSpeed, peer3));
    }
}
