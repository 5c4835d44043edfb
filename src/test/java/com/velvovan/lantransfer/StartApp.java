package com.velvovan.lantransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * README's start command: does the host's part of a phone under Robolectric. It launches MainActivity (with the
 * intent a user would send: a file or a text to share, or a velvovan://pair link), starts the services the app
 * asks to start, runs the main looper in real time, prints the station's URL and stays up for the given seconds.
 * Usage: StartApp [seconds] [file | text | velvovan://pair?u=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

   public static void main(String[] args) {
      System.setProperty("lantransfer.ip", System.getProperty("lantransfer.ip", "127.0.0.1"));
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
      System.setProperty("start.seconds", args.length > 0 ? args[0] : "600");
      if (args.length > 1) {
         System.setProperty("start.share", args[1]);
      }
      Result result = JUnitCore.runClasses(StartApp.class);
      result.getFailures().forEach(f -> System.err.println(f.getTrace()));
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   static Intent intentFor(String arg) {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      if (arg == null) {
         return intent;
      }
      if (arg.startsWith("velvovan:")) {
         return new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
      }
      intent = new Intent(Intent.ACTION_SEND);
      File file = new File(arg);
      if (file.isFile()) {
         intent.setType("*/*");
         intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
      } else {
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, arg);
      }
      return intent;
   }

   @Test
   public void run() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Robolectric.buildActivity(MainActivity.class, intentFor(System.getProperty("start.share"))).setup();
      long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds"));
      ServiceController<StationService> service = null;
      int shownPort = 0;
      while (System.currentTimeMillis() < end) {
         Intent started;
         while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
               service = Robolectric.buildService(StationService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
         }
         if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
         }
         if (StationService.running && StationService.port != shownPort) {
            shownPort = StationService.port;
            String token = app.getSharedPreferences("app", 0).getString("token", "");
            System.out.println("station: http://" + System.getProperty("lantransfer.ip") + ":" + shownPort + "/?t=" + token);
         }
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         Thread.sleep(50);
      }
      if (service != null) {
         service.destroy();
      }
   }
}
