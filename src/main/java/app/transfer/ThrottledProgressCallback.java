/*
 * Keeps copy progress from reaching the migration screen too often. A CopyProgressUpdater is
 * posted to the main handler only when enough time has passed since the last post, or when the
 * first argument equals the second. The last-post time is kept in a Ref.LongRef passed in from
 * outside, so callbacks built over the same holder share one throttle window. invoke only unboxes
 * its arguments and passes them to postThrottled, which makes the time check on the calling
 * thread.
 */
package app.transfer;

import com.velvovan.lantransfer.MigrationActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

// 节流进度回调:距上次投递超过 200ms(类型 0)或 300ms(其它类型),或已是最后一项时,才投递一次进度更新
public final class ThrottledProgressCallback extends Lambda<Unit>
            implements Function3<Integer, Integer, String, Unit> {

        /**
         * The holder's element field keeps the time of the last post in milliseconds. It changes only
         * when a post actually happens.
         */
        public ThrottledProgressCallback(Ref.LongRef resultHolder, MigrationActivity migrationActivity, int i) {
            super(3);
            this.kind = i;
            this.lastPostTime = resultHolder;
            this.activity = migrationActivity;
        }

        @Override
        public final Unit invoke(Integer num, Integer num2, String str) {
            // All three branches are the same. Unboxing a null Integer throws
            // NullPointerException.
            switch (kind) {
                case 0: {
                    postThrottled(num.intValue(), num2.intValue(), str);
                    Unit unit = Unit.INSTANCE;
                    return unit;
                }
                case 1: {
                    postThrottled(num.intValue(), num2.intValue(), str);
                    Unit unit2 = Unit.INSTANCE;
                    return unit2;
                }
                default: {
                    postThrottled(num.intValue(), num2.intValue(), str);
                    Unit unit3 = Unit.INSTANCE;
                    return unit3;
                }
            }
        }

        /**
         * The kinds differ only in the interval and in the last CopyProgressUpdater argument (1,
         * 2 or 3). Kind 0 waits more than 200 ms, the others more than 300 ms.
         */
        public final void postThrottled(int i, int i2, String str) {
            switch (kind) {
                case 0: {
                    x0.a_2.o("label", str);

                    Ref.LongRef holder = this.lastPostTime;
                    MigrationActivity migration = activity;

                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // 避免疯狂调度
                    if (jCurrentTimeMillis - holder.element > 200 || i == i2) {
                        holder.element = jCurrentTimeMillis;
                        // 投递到 UI 线程执行
                        migration.mainHandler.post(new CopyProgressUpdater(migration, i2, i, str, 1));
                    }
                    break;
                }
                case 1: {
                    x0.a_2.o("name", str);

                    Ref.LongRef holder = this.lastPostTime;
                    MigrationActivity migration = this.activity;

                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // 避免疯狂调度
                    if (jCurrentTimeMillis - holder.element > 300 || i == i2) {
                        holder.element = jCurrentTimeMillis;
                        // 投递到 UI 线程执行
                        migration.mainHandler.post(new CopyProgressUpdater(migration, i2, i, str, 2));
                    }
                    break;
                }
                default: {
                    x0.a_2.o("name", str);

                    Ref.LongRef holder = this.lastPostTime;
                    MigrationActivity migration = this.activity;

                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // 避免疯狂调度
                    if (jCurrentTimeMillis - holder.element > 300 || i == i2) {
                        // If the holder starts at 0, the first call always posts, because the
                        // current time is far beyond 300.
                        holder.element = jCurrentTimeMillis;
                        // 投递到 UI 线程执行
                        migration.mainHandler.post(new CopyProgressUpdater(migration, i2, i, str, 3));
                    }
                    break;
                }
            }
        }

        public final int kind;
        public final Ref.LongRef lastPostTime;
        public final MigrationActivity activity;
    }
