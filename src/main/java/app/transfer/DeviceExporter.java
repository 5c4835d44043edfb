package app.transfer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Telephony;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function3;

/**
 * Reads what the device holds (media, apps, contacts, messages, calls) and copies or exports it into
 * the station folder, the folder the main list and the web page show. A missing provider or
 * permission gives an empty list, a zero count or a null file instead of an exception.
 */
public final class DeviceExporter {

   public final Context context;

   public DeviceExporter(Context context) {
      this.context = context;
   }

   /** externalFilesDir/station, created when missing. FileShareServer serves the same folder. */
   public final File stationDir() {
      File dir = new File(context.getExternalFilesDir(null), "station");
      dir.mkdirs();
      return dir;
   }

   /** The name a provider gives for a picked or shared uri, or null when it gives none. */
   public final String queryDisplayName(Uri uri) {
      if ("file".equals(uri.getScheme())) {
         return uri.getLastPathSegment();
      }
      try {
         Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
         if (cursor == null) {
            return null;
         }
         try {
            return cursor.moveToFirst() ? text(cursor, OpenableColumns.DISPLAY_NAME) : null;
         } finally {
            cursor.close();
         }
      } catch (Throwable error) {
         return null;
      }
   }

   /**
    * A file in dir that does not exist yet: name itself, else "a(1).txt", "a(2).txt" and so on, the
    * same scheme as FileShareServer's uploads. The file is not created.
    */
   public static File uniqueFile(File dir, String name) {
      dir.mkdirs();
      File target = new File(dir, name);
      int dot = name.lastIndexOf('.');
      String base = dot > 0 ? name.substring(0, dot) : name;
      String ext = dot > 0 ? name.substring(dot) : "";
      for (int i = 1; target.exists(); i++) {
         target = new File(dir, base + "(" + i + ")" + ext);
      }
      return target;
   }

   /** Photos and videos together, newest first. */
   public final List queryPhotosAndVideos() {
      ArrayList items = new ArrayList();
      queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, items);
      queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, items);
      Collections.sort(items, (a, b) -> Long.compare(((MediaItem) b).dateAdded, ((MediaItem) a).dateAdded));
      return items;
   }

   private void queryMedia(Uri collection, boolean isVideo, List out) {
      try {
         Cursor cursor = context.getContentResolver().query(collection, null, null, null, null);
         if (cursor == null) {
            return;
         }
         try {
            while (cursor.moveToNext()) {
               long id = number(cursor, MediaStore.MediaColumns._ID);
               String name = text(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
               out.add(new MediaItem(id, ContentUris.withAppendedId(collection, id), name != null ? name : String.valueOf(id),
                       number(cursor, MediaStore.MediaColumns.SIZE), isVideo, number(cursor, MediaStore.MediaColumns.DATE_ADDED), false));
            }
         } finally {
            cursor.close();
         }
      } catch (Throwable error) {
         // Without the media permission the list stays as it is.
      }
   }

   /** Music and other audio, newest first. */
   public final ArrayList queryAudio() {
      ArrayList items = new ArrayList();
      Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      try {
         Cursor cursor = context.getContentResolver().query(collection, null, null, null, null);
         if (cursor != null) {
            try {
               while (cursor.moveToNext()) {
                  long id = number(cursor, MediaStore.MediaColumns._ID);
                  String name = text(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
                  items.add(new AudioItem(id, ContentUris.withAppendedId(collection, id), name != null ? name : String.valueOf(id),
                          number(cursor, MediaStore.MediaColumns.SIZE), number(cursor, MediaStore.Audio.AudioColumns.DURATION),
                          number(cursor, MediaStore.MediaColumns.DATE_ADDED), false));
               }
            } finally {
               cursor.close();
            }
         }
      } catch (Throwable error) {
         // Without the audio permission the list is empty.
      }
      Collections.sort(items, (a, b) -> Long.compare(((AudioItem) b).dateAdded, ((AudioItem) a).dateAdded));
      return items;
   }

   /** Apps the user installed (no system apps, not this app), sorted by label. */
   public final List queryApps() {
      ArrayList items = new ArrayList();
      try {
         PackageManager pm = context.getPackageManager();
         for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null
                    || info.packageName.equals(context.getPackageName())) {
               continue;
            }
            items.add(new AppItem(pm.getApplicationLabel(info).toString(), info.packageName,
                    new File(info.sourceDir).length(), info.sourceDir, false));
         }
      } catch (Throwable error) {
         // An unreadable package list gives no apps.
      }
      Collections.sort(items, (a, b) -> ((AppItem) a).label.compareTo(((AppItem) b).label));
      return items;
   }

   /** Row counts of every category; a category that cannot be read counts 0. */
   public final Summary collectStats() {
      int media = count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) + count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
      return new Summary(count(ContactsContract.Contacts.CONTENT_URI), media, queryApps().size(),
              count(CalendarContract.Events.CONTENT_URI), count(CallLog.Calls.CONTENT_URI),
              count(Telephony.Sms.CONTENT_URI), count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
   }

   private int count(Uri uri) {
      try {
         Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
         if (cursor == null) {
            return 0;
         }
         try {
            return cursor.getCount();
         } finally {
            cursor.close();
         }
      } catch (Throwable error) {
         return 0;
      }
   }

   /** Copies the given photos and videos into dir; returns how many were copied. */
   public final int copyImages(File dir, List items, Function3 cb) {
      int copied = 0;
      for (int i = 0; i < items.size(); i++) {
         MediaItem item = (MediaItem) items.get(i);
         if (copyUri(item.uri, uniqueFile(dir, item.name))) {
            copied++;
         }
         cb.invoke(i + 1, items.size(), item.name);
      }
      return copied;
   }

   /** Copies the given audio files into dir; returns how many were copied. */
   public final int copyAudio(File dir, List items, Function3 cb) {
      int copied = 0;
      for (int i = 0; i < items.size(); i++) {
         AudioItem item = (AudioItem) items.get(i);
         if (copyUri(item.uri, uniqueFile(dir, item.name))) {
            copied++;
         }
         cb.invoke(i + 1, items.size(), item.name);
      }
      return copied;
   }

   private boolean copyUri(Uri uri, File target) {
      try (InputStream in = context.getContentResolver().openInputStream(uri)) {
         if (in == null) {
            return false;
         }
         try (OutputStream out = new FileOutputStream(target)) {
            x0.a_2.A(in, out, 262144);
         }
         return true;
      } catch (Throwable error) {
         target.delete();
         return false;
      }
   }

   /**
    * Copies each app's APK to dir as "label_package.apk". An APK already there with the same length
    * is skipped; returns how many were written.
    */
   public static int copyApps(File dir, List items, Function3 cb) {
      dir.mkdirs();
      int copied = 0;
      for (int i = 0; i < items.size(); i++) {
         AppItem item = (AppItem) items.get(i);
         File source = new File(item.sourceDir);
         File target = new File(dir, item.label + "_" + item.packageName + ".apk");
         if (!(target.exists() && target.length() == source.length())) {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
               x0.a_2.A(in, out, 262144);
               copied++;
            } catch (Throwable error) {
               target.delete();
            }
         }
         cb.invoke(i + 1, items.size(), item.label);
      }
      return copied;
   }

   /** All contacts with their phone numbers as vCard 3.0, or null when there are none. */
   public final File exportContacts(File dir) {
      ContentResolver resolver = context.getContentResolver();
      Map names = new LinkedHashMap();
      Map phones = new LinkedHashMap();
      try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
         while (cursor != null && cursor.moveToNext()) {
            names.put(text(cursor, ContactsContract.Contacts._ID), text(cursor, ContactsContract.Contacts.DISPLAY_NAME));
         }
      } catch (Throwable error) {
         return null;
      }
      try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
         while (cursor != null && cursor.moveToNext()) {
            String id = text(cursor, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            if (!phones.containsKey(id)) {
               phones.put(id, new ArrayList());
            }
            ((List) phones.get(id)).add(text(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER));
         }
      } catch (Throwable error) {
         // Contacts are still exported, by name only.
      }
      if (names.isEmpty()) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      for (Object id : names.keySet()) {
         String name = (String) names.get(id);
         sb.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
         sb.append("FN:").append(escapeField(name != null ? name : "")).append("\r\n");
         List numbers = (List) phones.get(id);
         if (numbers != null) {
            for (Object number : numbers) {
               if (number != null) {
                  sb.append("TEL:").append(number).append("\r\n");
               }
            }
         }
         sb.append("END:VCARD\r\n");
      }
      return write(new File(dir, "通讯录_" + timestamp() + ".vcf"), sb.toString());
   }

   /** All text messages as CSV, or null when there are none. */
   public final File exportSms(File dir) {
      StringBuilder sb = new StringBuilder("号码,时间,类型,内容\r\n");
      int rows = 0;
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date ASC")) {
         while (cursor != null && cursor.moveToNext()) {
            long type = number(cursor, Telephony.Sms.TYPE);
            sb.append(csvCell(text(cursor, Telephony.Sms.ADDRESS))).append(',')
                    .append(fmt.format(new Date(number(cursor, Telephony.Sms.DATE)))).append(',')
                    .append(type == Telephony.Sms.MESSAGE_TYPE_INBOX ? "收到" : type == Telephony.Sms.MESSAGE_TYPE_SENT ? "发出" : String.valueOf(type)).append(',')
                    .append(csvCell(text(cursor, Telephony.Sms.BODY))).append("\r\n");
            rows++;
         }
      } catch (Throwable error) {
         return null;
      }
      return rows == 0 ? null : write(new File(dir, "短信_" + timestamp() + ".csv"), sb.toString());
   }

   /** The call log as CSV (number, name, date, duration, type), or null when it is empty. */
   public final File exportCallLog(File dir) {
      StringBuilder sb = new StringBuilder("号码,姓名,时间,时长(秒),类型\r\n");
      int rows = 0;
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date ASC")) {
         while (cursor != null && cursor.moveToNext()) {
            long type = number(cursor, CallLog.Calls.TYPE);
            sb.append(csvCell(text(cursor, CallLog.Calls.NUMBER))).append(',')
                    .append(csvCell(text(cursor, CallLog.Calls.CACHED_NAME))).append(',')
                    .append(fmt.format(new Date(number(cursor, CallLog.Calls.DATE)))).append(',')
                    .append(number(cursor, CallLog.Calls.DURATION)).append(',')
                    .append(type == CallLog.Calls.INCOMING_TYPE ? "呼入" : type == CallLog.Calls.OUTGOING_TYPE ? "呼出"
                            : type == CallLog.Calls.MISSED_TYPE ? "未接" : String.valueOf(type)).append("\r\n");
            rows++;
         }
      } catch (Throwable error) {
         return null;
      }
      return rows == 0 ? null : write(new File(dir, "通话记录_" + timestamp() + ".csv"), sb.toString());
   }

   private static File write(File file, String content) {
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
         out.write(content.getBytes(StandardCharsets.UTF_8));
         return file;
      } catch (Throwable error) {
         file.delete();
         return null;
      }
   }

   /** One CSV cell: quoted when it holds a comma, quote or line break, inner quotes doubled. */
   public final String csvCell(String value) {
      if (value == null) {
         return "";
      }
      if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0) {
         return value;
      }
      return "\"" + value.replace("\"", "\"\"") + "\"";
   }

   public static String quote(DeviceExporter self, String value) {
      return self.csvCell(value);
   }

   /** iCalendar/vCard TEXT escape: backslash, semicolon, comma and newline; CR is dropped. */
   public static String escapeField(String value) {
      return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
   }

   /** File-name stamp such as 20240131_235959. */
   public static String timestamp() {
      return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
   }

   private static String text(Cursor cursor, String column) {
      int index = cursor.getColumnIndex(column);
      return index < 0 ? null : cursor.getString(index);
   }

   private static long number(Cursor cursor, String column) {
      int index = cursor.getColumnIndex(column);
      return index < 0 ? 0 : cursor.getLong(index);
   }
}
