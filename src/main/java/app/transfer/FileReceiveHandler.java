package app.transfer;

import app.helper.StationNotificationHelper;
import com.velvovan.lantransfer.StationService;

import java.io.File;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * kind 0 records a received file, 1 renders a collection element, 2 returns the owner's invoke()
 * result, and any other value recreates a Throwable through the owner.
 */
public final class FileReceiveHandler extends Lambda implements Function1 {

   public final int kind;
   public final Object owner;

   public FileReceiveHandler(int kind, Object owner) {
      super(1);
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public Object invoke(Object value) {
      switch(this.kind) {
         case 0: {
            File file = (File)value;
            StationService service = (StationService)this.owner;
            // Recording failures are swallowed so the notification still updates. This includes a
            // null helper, since throw null raises NullPointerException inside this try.
            try {
               StationNotificationHelper helper = service.notifier;
               if (helper == null) {
                  x0.a_2.A0("manifestHelper");
                  throw null;
               }
               helper.record(file);
            } catch (Throwable error) {
               x0.a_2.F(error);
            }

            service.updateNotification("已收到：" + file.getName());
            return Unit.INSTANCE;
         }
         case 1:
            // A collection that contains itself prints "(this Collection)" instead of recursing.
            return value == (kotlin.collections.AbstractCollection)this.owner ? "(this Collection)" : String.valueOf(value);
         case 2:
            return ((Function0)this.owner).invoke();
         default: {
            Throwable throwable = (Throwable)value;
            Function1 mapper = (Function1)this.owner;
            Object recovered;
            try {
               Throwable copy = (Throwable)mapper.invoke(throwable);
               recovered = copy;
               // Keep the recreated exception only if its message matches the original's message or string form
               if (!x0.a_2.e(throwable.getMessage(), copy.getMessage()) && !x0.a_2.e(copy.getMessage(), throwable.toString())) {
                  recovered = null;
               }
            } catch (Throwable error) {
               // If the mapper or the message check throws, the x0.a_2.F result is returned unless
               // it is a Failure, which gives null.
               recovered = x0.a_2.F(error);
            }

            return (Throwable)(!(recovered instanceof Failure) ? recovered : null);
         }
      }
   }
}
