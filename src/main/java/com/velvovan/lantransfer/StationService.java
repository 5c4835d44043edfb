package com.velvovan.lantransfer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.helper.StationNotificationHelper;
import app.transfer.FileReceiveHandler;
import app.transfer.FileShareServer;
import app.transfer.LanAddressUtil;
import app.transfer.PeerStore;
import app.transfer.ShareUrl;
import app.transfer.StationWatchdog;

import fi.iki.elonen.NanoHTTPD;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

/**
 * Foreground service that owns the station: the LAN HTTP server (FileShareServer) on the first free
 * port of 8080-8089, its notification and its watchdog. The static fields are what the main screen
 * reads; instance is null while no service is alive.
 */
public final class StationService extends Service {

   public static final Companion Companion = new Companion();

   public static volatile boolean running;
   public static volatile int port;
   /** Never null: "" while there is no URL. */
   public static volatile String serverUrl = "";
   public static volatile StationService instance;

   public static final int NOTIFICATION_ID = 1;
   public static final String CHANNEL_ID = "station";

   /** Read by the watchdog thread, which ends once this is set. */
   public volatile boolean stopped;
   public StationNotificationHelper notifier;
   public FileShareServer server;
   public Thread watchdog;
   public String token;

   /** Callers only touch it; the shared state is in the static fields. */
   public static final class Companion {
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      notifier = new StationNotificationHelper(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "星桥快传服务", NotificationManager.IMPORTANCE_LOW));
      }
      // Started through startForegroundService, so this has to come at once.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         startForeground(NOTIFICATION_ID, buildNotification("服务已开启"), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
      } else {
         startForeground(NOTIFICATION_ID, buildNotification("服务已开启"));
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (!running) {
         startServer();
      }
      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      if (!stopped) {
         stopStation();
      }
      if (instance == this) {
         instance = null;
      }
      super.onDestroy();
   }

   /** Opens the station with the token kept in prefs "app" (made on first use), then starts the watchdog. */
   public final synchronized void startServer() {
      SharedPreferences prefs = getSharedPreferences("app", 0);
      token = prefs.getString("token", null);
      if (token == null) {
         byte[] bytes = new byte[8];
         new SecureRandom().nextBytes(bytes);
         StringBuilder hex = new StringBuilder();
         for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
         }
         token = hex.toString();
         prefs.edit().putString("token", token).apply();
      }
      stopped = false;
      if (bind(0) && watchdog == null) {
         watchdog = new Thread(() -> new StationWatchdog(this, 2).runWatchdog());
         watchdog.start();
      }
   }

   /** Starts a server on first when it is above 0, else on the first free port of 8080-8089. */
   private boolean bind(int first) {
      if (first > 0 && listen(first)) {
         return true;
      }
      for (int p = 8080; p <= 8089; p++) {
         if (listen(p)) {
            return true;
         }
      }
      server = null;
      running = false;
      port = 0;
      serverUrl = "";
      updateNotification("端口打开失败：8080-8089 都被占用");
      return false;
   }

   private boolean listen(int p) {
      String name = Build.MODEL != null ? Build.MODEL : "Android";
      FileShareServer candidate = new FileShareServer(p, getApplicationContext(), token, name, new PeerStore(this), new FileReceiveHandler(0, this));
      try {
         candidate.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
      } catch (Throwable error) {
         // The port is taken; the caller tries the next one.
         return false;
      }
      server = candidate;
      port = candidate.getListeningPort();
      running = true;
      serverUrl = ShareUrl.buildUrl(this);
      String ip = LanAddressUtil.findLocalIp(this);
      updateNotification("服务运行中 · " + (ip != null ? ip : "0.0.0.0") + ":" + port);
      return true;
   }

   /** The watchdog's health check: /api/info on this machine answers 200. */
   public static boolean isServerAlive(StationService s) throws java.io.IOException {
      HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/info?t=" + s.token).openConnection();
      conn.setConnectTimeout(2000);
      conn.setReadTimeout(3000);
      try {
         return conn.getResponseCode() == 200;
      } finally {
         conn.disconnect();
      }
   }

   /** Stops the server and opens a new one, on the same port if it is free. Nothing happens once stopped. */
   public static void restart(StationService s, String reason) {
      synchronized (s) {
         if (s.stopped) {
            return;
         }
         int last = port;
         if (s.server != null) {
            s.server.stop();
         }
         if (s.bind(last)) {
            s.updateNotification("服务已重启（" + reason + "）");
         }
      }
   }

   /** Closes the port and ends the service. */
   public final synchronized void stopStation() {
      stopped = true;
      if (server != null) {
         server.stop();
         server = null;
      }
      running = false;
      port = 0;
      serverUrl = "";
      stopForeground(true);
      stopSelf();
   }

   /** Nothing in the app builds StationWatchdog(..., 1), so no countdown is ever asked for. */
   public final void startCountdown() {
   }

   public final void updateNotification(String text) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(text));
   }

   private Notification buildNotification(String text) {
      PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
      return new NotificationCompat.Builder(this, CHANNEL_ID)
              .setSmallIcon(R.drawable.ic_station)
              .setContentTitle("星桥快传")
              .setContentText(text)
              .setOngoing(true)
              .setContentIntent(open)
              .build();
   }
}
