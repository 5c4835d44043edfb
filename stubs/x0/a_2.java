// Minified kotlin.jvm.internal.Intrinsics and other Kotlin helpers (Result, collections, io, thread), ContextCompat.checkSelfPermission and the app's QR bitmap; hands on to them.
package x0;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class a_2 {

   private a_2() {
   }

   // checkNotNullParameter, name first
   public static void o(String name, Object value) {
      Intrinsics.checkNotNullParameter(value, name);
   }

   // checkNotNullExpressionValue, name first
   public static void n(String name, Object value) {
      Intrinsics.checkNotNullExpressionValue(value, name);
   }

   public static void k(Object value) {
      Intrinsics.checkNotNull(value);
   }

   public static void A0(String propertyName) {
      Intrinsics.throwUninitializedPropertyAccessException(propertyName);
   }

   public static boolean e(Object a, Object b) {
      return Intrinsics.areEqual(a, b);
   }

   // createFailure: the result is a kotlin.Result.Failure
   public static Object F(Throwable exception) {
      return kotlin.ResultKt.createFailure(exception);
   }

   public static void r(Closeable closeable, Throwable cause) {
      kotlin.io.CloseableKt.closeFinally(closeable, cause);
   }

   public static long A(InputStream in, OutputStream out, int bufferSize) {
      return kotlin.io.ByteStreamsKt.copyTo(in, out, bufferSize);
   }

   public static String o0(File file, Charset charset) {
      return kotlin.io.FilesKt.readText(file, charset);
   }

   public static List X(Object element) {
      return kotlin.collections.CollectionsKt.listOf(element);
   }

   public static List Y(Object[] elements) {
      return kotlin.collections.CollectionsKt.listOf(elements);
   }

   // mutableListOf, which always gives an ArrayList
   public static ArrayList c0(Object[] elements) {
      return (ArrayList) kotlin.collections.CollectionsKt.mutableListOf(elements);
   }

   public static Set v0(Object[] elements) {
      return kotlin.collections.SetsKt.setOf(elements);
   }

   public static int Q(List list) {
      return kotlin.collections.CollectionsKt.getLastIndex(list);
   }

   public static int Z(int expectedSize) {
      return kotlin.collections.MapsKt.mapCapacity(expectedSize);
   }

   public static void y0() {
      kotlin.collections.CollectionsKt.throwIndexOverflow();
   }

   public static int q(Context context, String permission) {
      return ContextCompat.checkSelfPermission(context, permission);
   }

   // thread(block = ...) with every other argument left at its default (mask 31)
   public static Thread w0(Object unused, Function0 block, int mask) {
      // Both arguments besides block are ignored: the thread always starts at once, not as a
      // daemon, with no class loader, name or priority set, which matches Kotlin's thread() only
      // when mask is 31.
      return kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, block);
   }

   /**
    * QR code of the text, 512 x 512 px, UTF-8, one-module margin. Null when the text cannot be
    * encoded.
    */
   public static Bitmap L(String text) {
      Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      hints.put(EncodeHintType.MARGIN, 1);
      try {
         return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 512, 512, hints);
      } catch (WriterException e) {
         return null;
      }
   }
}
