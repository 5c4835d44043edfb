/*
 * Writes a count and a total size into each category tile of the phone-move screen, using lists
 * gathered off the main thread, and then redraws the tiles. PhoneMoveLoader builds it and posts it
 * to the activity's main handler, so the Cat objects in activity.categories change on the UI
 * thread just before renderCategories reads them. Media items are split into images and videos by
 * their isVideo flag. Document sizes are read from the file system through File.length when the
 * task runs, not when the list was made.
 */
package app.transfer;

import com.velvovan.lantransfer.PhoneMoveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 把各类资源的数量和总大小写进对应的分类格子,完成后刷新界面
public final class MoveSummaryTask implements Runnable {

        /**
         * The lists are raw types, and each branch casts elements to the type it expects, so a
         * list of another type fails with ClassCastException inside run. stats may be null.
         */
        public MoveSummaryTask(PhoneMoveActivity activity, Summary stats, List media, List audios, List docs, List apps) {
            this.activity = activity;
            this.stats = stats;
            this.media = media;
            this.audios = audios;
            this.docs = docs;
            this.apps = apps;
        }

        /**
         * A category whose key matches no case keeps its previous count and size. Contacts, call
         * and sms get only a count, and their sizeBytes is left untouched.
         */
        @Override
        public final void run() {
             PhoneMoveActivity activity = this.activity;
  x0.a_2.o("this$0", activity);
  Summary stats = this.stats;
  List media = this.media;
  x0.a_2.o("$media", media);
  List audios = this.audios;
  x0.a_2.o("$audios", audios);
  List docs = this.docs;
  x0.a_2.o("$docs", docs);
  List apps = this.apps;
  x0.a_2.o("$apps", apps);

            // categories is cast to ArrayList, so the field must hold that concrete class.
            for (Cat c : (ArrayList<Cat>) activity.categories) {
                // A Cat whose key is null makes this String switch throw NullPointerException, and
                // no tile after it is updated.
                switch (c.key) {
                    case "images": {
                        // Example: a 2 MB photo, a 5 MB photo and a 40 MB video give images a
                        // count of 2 and 7 MB, and videos a count of 1 and 40 MB.
                        List<MediaItem> imgs = new ArrayList<MediaItem> ();
                        for (Object m : media)
                            if (!((MediaItem) m).isVideo) imgs.add ((MediaItem) m);
                        c.count = imgs.size ();
                        long b = 0;
                        for (var m : imgs) b += m.size;
                        c.sizeBytes = b;
                        break;
                    }
                    case "videos": {
                        List<MediaItem> vids = new ArrayList<MediaItem> ();
                        for (Object m : media)
                            if (((MediaItem) m).isVideo) vids.add ((MediaItem) m);
                        c.count = vids.size ();
                        long b = 0;
                        for (var m : vids) b += m.size;
                        c.sizeBytes = b;
                        break;
                    }
                    case "audio": {
                        c.count = audios.size ();
                        long b = 0;
                        for (Object a : audios) b += ((AudioItem) a).size;
                        c.sizeBytes = b;
                        break;
                    }
                    case "docs": {
                        c.count = docs.size ();
                        long b = 0;
                        // File.length returns 0 for a missing file, so a document removed after
                        // listing still counts but adds no bytes.
                        for (Object f : docs) b += ((File) f).length ();
                        c.sizeBytes = b;
                        break;
                    }
                    case "apps": {
                        c.count = apps.size ();
                        long b = 0;
                        for (Object ap : apps) b += ((AppItem) ap).size;
                        c.sizeBytes = b;
                        break;
                    }
                    case "contacts":
                        c.count = stats != null ? stats.contacts : 0;
                        break;
                    case "call":
                        c.count = stats != null ? stats.callLogs : 0;
                        break;
                    case "sms":
                        c.count = stats != null ? stats.sms : 0;
                        break;
                }
            }
            // Called once, after every tile has been updated.
            activity.renderCategories ();
        }

        public final PhoneMoveActivity activity;
        public final Summary stats;
        public final List media;
        public final List audios;
        public final List docs;
        public final List apps;
    }
