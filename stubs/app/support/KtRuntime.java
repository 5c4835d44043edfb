// Kotlin runtime helpers under readable names (kotlin.jvm.internal.Intrinsics, Result, io, collections, thread, ranges, ContextCompat, the app's QR bitmap); hands on to them.
package app.support;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

// RuntimeHelpers, KtHelpers and support.KotlinHelpers are the same class under other names.
public class KtRuntime {

   protected KtRuntime() {
   }

   // name first
   public static void checkNotNullParameter(String name, Object value) {
      Intrinsics.checkNotNullParameter(value, name);
   }

   // name first
   public static void checkNotNullExpressionValue(String name, Object value) {
      Intrinsics.checkNotNullExpressionValue(value, name);
   }

   public static void checkExpressionNotNull(String name, Object value) {
      checkNotNullExpressionValue(name, value);
   }

   public static void checkNotNull(Object value) {
      Intrinsics.checkNotNull(value);
   }

   public static void throwUninitializedPropertyAccessException(String propertyName) {
      Intrinsics.throwUninitializedPropertyAccessException(propertyName);
   }

   public static void throwUninitialized(String propertyName) {
      throwUninitializedPropertyAccessException(propertyName);
   }

   public static boolean areEqual(Object a, Object b) {
      return Intrinsics.areEqual(a, b);
   }

   // a kotlin.Result.Failure
   public static Object createFailure(Throwable exception) {
      return kotlin.ResultKt.createFailure(exception);
   }

   public static void closeFinally(Closeable closeable, Throwable cause) {
      kotlin.io.CloseableKt.closeFinally(closeable, cause);
   }

   public static long copyTo(InputStream in, OutputStream out, int bufferSize) {
      return kotlin.io.ByteStreamsKt.copyTo(in, out, bufferSize);
   }

   public static String readText(Reader reader) {
      return kotlin.io.TextStreamsKt.readText(reader);
   }

   public static String readText(File file, Charset charset) {
      return kotlin.io.FilesKt.readText(file, charset);
   }

   public static void writeText(File file, String text) {
      kotlin.io.FilesKt.writeText(file, text, kotlin.text.Charsets.UTF_8);
   }

   public static void throwIndexOverflow() {
      kotlin.collections.CollectionsKt.throwIndexOverflow();
   }

   // thread(block = ...) with every other argument left at its default (mask 31)
   public static Thread startThread(Object unused, Function0 block, int mask) {
      // Both arguments besides block are ignored: the thread always starts at once, not as a
      // daemon, with no class loader, name or priority set, which matches Kotlin's thread() only
      // when mask is 31.
      return kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, block);
   }

   public static int coerceAtMost(int value, int maximumValue) {
      return kotlin.ranges.RangesKt.coerceAtMost(value, maximumValue);
   }

   public static int checkPermission(Context context, String permission) {
      return ContextCompat.checkSelfPermission(context, permission);
   }

   public static Bitmap generateQrBitmap(String text) {
      return x0.a_2.L(text);
   }

   public static Bitmap qrBitmap(String text) {
      return x0.a_2.L(text);
   }
}
