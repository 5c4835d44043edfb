package androidx.activity;

import app.transfer.Cat;

import com.velvovan.lantransfer.MainActivity;
import com.velvovan.lantransfer.PhoneMoveActivity;

import java.util.List;

/**
 * Small UI-thread steps, selected by kind. Kind 8 finishes a received share on MainActivity, kind 9
 * shows a restore status line and kind 10 announces the category being exported on
 * PhoneMoveActivity.
 */
public final class TaskRunnable implements Runnable {
   public final Object activity;
   public final int kind;
   public final Object arg;

   public TaskRunnable(Object activity, int kind, Object arg) {
      this.activity = activity;
      this.kind = kind;
      this.arg = arg;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 8: {
            // The stream copies are done: show them and say how many were kept.
            MainActivity activity = (MainActivity) this.activity;
            List saved = (List) arg;
            activity.refreshFileList();
            activity.showToast(saved.isEmpty() ? "没有拿到可保存的内容" : "已收到 " + saved.size() + " 项，可在列表中查看");
            return;
         }
         case 9: {
            PhoneMoveActivity activity = (PhoneMoveActivity) this.activity;
            activity.tvDoneGauge.setText((String) arg);
            return;
         }
         default: {
            PhoneMoveActivity activity = (PhoneMoveActivity) this.activity;
            Cat cat = (Cat) arg;
            activity.tvMoveCur.setText("正在整理 " + cat.icon + " " + cat.title + "…");
            activity.tvMoveCats.setText(PhoneMoveActivity.categoryProgressText(activity));
            return;
         }
      }
   }
}
