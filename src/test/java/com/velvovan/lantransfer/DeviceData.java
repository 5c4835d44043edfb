package com.velvovan.lantransfer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import androidx.core.content.FileProvider;
import app.transfer.FileReceiveHandler;
import app.transfer.FileShareServer;
import app.transfer.PeerStore;
import app.transfer.ServerConnector;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in tests: what the device holds, served by small content providers and the package manager. */
final class DeviceData {

   /** One authority: rows per path, the values inserted, and a file behind each item uri (see {@link #file}). */
   public static class RowsProvider extends ContentProvider {
      final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
      final List<ContentValues> inserted = new ArrayList<>();
      final List<String> opened = java.util.Collections.synchronizedList(new ArrayList<>());
      /** Set, inserts fail as a provider's do when it takes nothing. */
      boolean refuse;

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
         List<Map<String, Object>> rows = tables.getOrDefault(String.valueOf(uri.getPath()), new ArrayList<>());
         String[] columns = projection != null ? projection
               : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
         MatrixCursor cursor = new MatrixCursor(columns);
         for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
               values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
         }
         return cursor;
      }

      @Override
      public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
         opened.add(uri.toString());
         return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
      }

      @Override
      public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
         return openAssetFile(uri, "r");
      }

      @Override
      public String getType(Uri uri) {
         return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         if (refuse) {
            throw new IllegalStateException("refused");
         }
         inserted.add(values);
         return ContentUris.withAppendedId(uri, inserted.size());
      }

      @Override
      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 0;
      }
   }

   final Application app = RuntimeEnvironment.getApplication();
   final Map<String, RowsProvider> providers = new HashMap<>();
   final List<FileShareServer> peers = new ArrayList<>();

   RowsProvider at(String authority) {
      return providers.computeIfAbsent(authority, a -> Robolectric.buildContentProvider(RowsProvider.class).create(a).get());
   }

   /** The file behind an item uri: what the provider reads and writes when the app opens that uri. */
   static File file(Uri item) {
      return new File(RuntimeEnvironment.getApplication().getCacheDir(), (item.getAuthority() + item.getPath()).replace('/', '_'));
   }

   /** Adds one row (column, value, column, value, ...) to the table behind uri. */
   void add(Uri table, Object... columnsAndValues) {
      Map<String, Object> row = new LinkedHashMap<>();
      for (int i = 0; i < columnsAndValues.length; i += 2) {
         row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
      }
      at(table.getAuthority()).tables.computeIfAbsent(String.valueOf(table.getPath()), p -> new ArrayList<>()).add(row);
   }

   /** A photo, video or audio row whose item uri reads back data; returns that uri. */
   Uri addMedia(Uri table, long id, String name, long dateAdded, byte[] data) {
      add(table, MediaStore.MediaColumns._ID, id, MediaStore.MediaColumns.DISPLAY_NAME, name,
            MediaStore.MediaColumns.SIZE, (long) data.length, MediaStore.MediaColumns.DATE_ADDED, dateAdded,
            MediaStore.Audio.AudioColumns.DURATION, 125000L);
      Uri item = ContentUris.withAppendedId(table, id);
      try {
         Files.write(file(item).toPath(), data);
      } catch (IOException e) {
         throw new java.io.UncheckedIOException(e);
      }
      return item;
   }

   /** Installs a user app whose APK is a temp file holding content. */
   File installApp(String label, String packageName, String content) throws IOException {
      File apk = File.createTempFile(packageName, ".apk");
      Files.write(apk.toPath(), content.getBytes("UTF-8"));
      installApp(label, packageName, apk);
      return apk;
   }

   /** Installs a user app whose APK is the given file. */
   void installApp(String label, String packageName, File apk) {
      ApplicationInfo info = new ApplicationInfo();
      info.packageName = packageName;
      info.sourceDir = apk.getPath();
      info.nonLocalizedLabel = label;
      PackageInfo pkg = new PackageInfo();
      pkg.packageName = packageName;
      pkg.versionName = "1.0";
      pkg.applicationInfo = info;
      shadowOf(app.getPackageManager()).installPackage(pkg);
   }

   /**
    * Run before each test: forgets what an earlier test left in static state (FileProvider's folder roots, as each
    * test has its own external folder, and the network ServerConnector bound), and makes the phone's networks wired,
    * since 127.0.0.1 is reached over no Wi-Fi.
    */
   static void freshHost() {
      ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
      ServerConnector.INSTANCE.setNetwork(null);
      ServerConnector.INSTANCE.setAppContext(null);
      ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      NetworkCapabilities wired = ShadowNetworkCapabilities.newInstance();
      shadowOf(wired).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
      for (Network network : cm.getAllNetworks()) {
         shadowOf(cm).setNetworkCapabilities(network, wired);
      }
   }

   void grant(String... permissions) {
      shadowOf(app).grantPermissions(permissions);
   }

   /** A second device: a FileShareServer on 127.0.0.1 built as StationService builds its own, with its own folder and prefs. */
   FileShareServer startPeer(String token, String name) throws IOException {
      File dir = Files.createTempDirectory("peer").toFile();
      Context device = new ContextWrapper(app) {
         @Override
         public File getExternalFilesDir(String type) {
            return dir;
         }

         @Override
         public SharedPreferences getSharedPreferences(String file, int mode) {
            return super.getSharedPreferences("peerdev_" + file, mode);
         }
      };
      FileShareServer peer = new FileShareServer(0, device, token, name, new PeerStore(device), new FileReceiveHandler(0, null));
      peer.start(5000, false);
      peers.add(peer);
      return peer;
   }

   /** Run after each test that starts servers: stops the peers and the station, and resets the station's static state. */
   void stopServers() {
      peers.forEach(FileShareServer::stop);
      if (StationService.instance != null) {
         StationService.instance.stopStation();
      }
      StationService.running = false;
      StationService.port = 0;
      StationService.serverUrl = "";
      StationService.instance = null;
   }

   /** Runs the main looper in step with real time until the condition holds, for work that background threads post. */
   static void waitFor(BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
         if (condition.getAsBoolean()) {
            return;
         }
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
      fail("timed out");
   }

   static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   static String read(File file) throws IOException {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   static File write(File file, String content) throws IOException {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      return file;
   }
}
