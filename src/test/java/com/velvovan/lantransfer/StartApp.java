package com.velvovan.lantransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's start command: does the host's part of a phone under Robolectric. It launches MainActivity (with the
 * intent a user would send: a file or a text to share, or a velvovan://pair link), starts the services the app
 * asks to start, runs the main looper in real time, prints the station's URL and stays up for the given seconds.
 * Usage: StartApp [seconds] [file | text | velvovan://pair?u=...]
 * What a user does on the screen comes as lines on standard input: "tap ID" (a view of the top screen), "ok" or
 * "cancel" (the open dialog's buttons), "scan TEXT" (the camera reads a code), "pick FILE..." (the document picker).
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
      // The machine reaches 127.0.0.1 over no Wi-Fi, so the phone's networks are wired ones.
      DeviceData.freshHost();
      List<Activity> screens = new ArrayList<>();
      screens.add(Robolectric.buildActivity(MainActivity.class, intentFor(System.getProperty("start.share"))).setup().get());
      ConcurrentLinkedQueue<String> input = new ConcurrentLinkedQueue<>();
      Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(input::add));
      reader.setDaemon(true);
      reader.start();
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
         Activity top = screens.get(screens.size() - 1);
         Intent next = shadowOf(top).getNextStartedActivity();
         if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.velvovan")) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(screen, next).setup().get());
         } else if (top.isFinishing() && screens.size() > 1) {
            screens.remove(top);
         }
         String line = input.poll();
         if (line != null) {
            act(screens.get(screens.size() - 1), line.trim());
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

   /** Does on the top screen what one input line says a user did. */
   private static void act(Activity top, String line) {
      String[] words = line.split("\\s+", 2);
      String arg = words.length > 1 ? words[1] : "";
      switch (words[0]) {
         case "tap":
            top.findViewById(top.getResources().getIdentifier(arg, "id", top.getPackageName())).performClick();
            break;
         case "ok":
         case "cancel":
            ShadowDialog.getLatestDialog().findViewById(words[0].equals("ok") ? android.R.id.button1 : android.R.id.button2).performClick();
            break;
         case "scan":
            shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                  new Intent().putExtra("SCAN_RESULT", arg));
            break;
         case "pick":
            ClipData picked = null;
            for (String path : arg.split("\\s+")) {
               Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
               if (picked == null) {
                  picked = ClipData.newRawUri(null, uri);
               } else {
                  picked.addItem(new ClipData.Item(uri));
               }
            }
            Intent result = new Intent();
            result.setClipData(picked);
            shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
            break;
         default:
            System.out.println("unknown input: " + line);
      }
      System.out.println("done: " + line);
   }
}
