package com.velvovan.lantransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * README's start command: does the host's part of a phone under Robolectric. It launches MainActivity (with the
 * intent a user would send: a file or a text to share, or a velvovan://pair link), starts the services the app
 * asks to start, runs the main looper in real time, prints the station's URL and stays up for the given seconds.
 * Screens the app opens live as a stack: the one beneath is paused and stopped, and when the top one finishes its
 * result goes to the screen that asked for it, which is then resumed.
 * Usage: StartApp [seconds] [file | text | velvovan://pair?u=...]
 * What a user does on the screen comes as lines on standard input: "tap ID" (a view of the top screen; "tap ID N"
 * taps row N of the list ID), "show ID" (prints the text of a view of the top screen), "back" (the back key), "ok" or
 * "cancel" (the open dialog's buttons), "scan TEXT" (the camera reads a code), "pick FILE..." (the document picker),
 * "allow" or "deny" (the top screen's last permission request; the screen is paused and resumed around the answer),
 * "install" (confirms the committed installs).
 * What the phone holds comes the same way: "row URI COLUMN VALUE..." (a provider row), "media URI FILE" (a photo,
 * video or song) and "app LABEL PACKAGE APK" (an installed app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.HeldSession.class)
public class StartApp {

   /** The phone's package installer: a committed session waits for the user to confirm it ("install"). */
   @Implements(PackageInstaller.Session.class)
   public static class HeldSession extends ShadowPackageInstaller.ShadowSession {
      static final List<IntentSender> committed = new ArrayList<>();

      @Implementation
      @Override
      protected void commit(IntentSender statusReceiver) {
         committed.add(statusReceiver);
      }
   }

   final DeviceData device = new DeviceData();
   /** Media items so far: ids are unique across photos, videos and songs, as in MediaStore. */
   int mediaCount;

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
      Application app = device.app;
      // The machine reaches 127.0.0.1 over no Wi-Fi, so the phone's networks are wired ones.
      DeviceData.freshHost();
      List<ActivityController<? extends Activity>> screens = new ArrayList<>();
      List<Intent> requests = new ArrayList<>();
      screens.add(Robolectric.buildActivity(MainActivity.class, intentFor(System.getProperty("start.share"))).setup());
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
         ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
         Intent next = shadowOf(top.get()).getNextStartedActivity();
         if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.velvovan")) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ShadowActivity.IntentForResult forResult = shadowOf(top.get()).peekNextStartedActivityForResult();
            requests.add(forResult != null && forResult.intent.filterEquals(next)
                  ? shadowOf(top.get()).getNextStartedActivityForResult().intent : null);
            top.pause().stop();
            screens.add(Robolectric.buildActivity(screen, next).setup());
         } else if (top.get().isFinishing() && screens.size() > 1) {
            top.pause().stop().destroy();
            screens.remove(top);
            ActivityController<? extends Activity> beneath = screens.get(screens.size() - 1).restart();
            Intent request = requests.remove(requests.size() - 1);
            if (request != null) {
               shadowOf(beneath.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            beneath.resume();
         }
         String line = input.poll();
         if (line != null) {
            try {
               act(screens.get(screens.size() - 1), line.trim());
            } catch (Exception e) {
               System.out.println("failed: " + line + ": " + e);
            }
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
   private void act(ActivityController<? extends Activity> screen, String line) throws Exception {
      Activity top = screen.get();
      String[] words = line.split("\\s+", 2);
      String arg = words.length > 1 ? words[1] : "";
      switch (words[0]) {
         case "tap":
            String[] tap = arg.split("\\s+");
            View view = top.findViewById(top.getResources().getIdentifier(tap[0], "id", top.getPackageName()));
            if (tap.length > 1) {
               view = ((RecyclerView) view).findViewHolderForAdapterPosition(Integer.parseInt(tap[1])).itemView;
            }
            view.performClick();
            break;
         case "back":
            top.onBackPressed();
            break;
         case "show":
            TextView shown = top.findViewById(top.getResources().getIdentifier(arg, "id", top.getPackageName()));
            System.out.println(arg + ": " + shown.getText());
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
         case "allow":
         case "deny":
            // The permission dialog is a screen over the app: the one beneath is paused and resumed after the answer.
            screen.pause();
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            int[] answers = new int[asked.requestedPermissions.length];
            if (words[0].equals("allow")) {
               device.grant(asked.requestedPermissions);
            } else {
               Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
            }
            // As the system does: the answer comes back through the activity's own result dispatch, which also
            // clears the framework's pending request, so the screen can ask again.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                  .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers);
            shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
            screen.resume();
            break;
         case "install":
            for (IntentSender session : HeldSession.committed) {
               session.sendIntent(top, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
            }
            HeldSession.committed.clear();
            break;
         case "row":
            String[] row = arg.split("\\s+");
            device.add(Uri.parse(row[0]), (Object[]) Arrays.copyOfRange(row, 1, row.length));
            break;
         case "media":
            String[] media = arg.split("\\s+", 2);
            Uri table = Uri.parse(media[0]);
            File file = new File(media[1]);
            device.addMedia(table, ++mediaCount, file.getName(), file.lastModified() / 1000, Files.readAllBytes(file.toPath()));
            break;
         case "app":
            String[] app = arg.split("\\s+", 3);
            device.installApp(app[0], app[1], new File(app[2]));
            break;
         default:
            System.out.println("unknown input: " + line);
      }
      System.out.println("done: " + line);
   }
}
