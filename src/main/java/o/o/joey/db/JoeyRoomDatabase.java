package o.o.joey.db;

import android.content.Context;

import java.util.concurrent.Executor;

import app.cache2.BiskootDao;
import app.cache2.KeyValueDao;
import dao.PostHistoryDao;
import dao.ReadingListDao;

import s0.t_2;
import s0.u_2;

import w0.j_2;

import app.core.DialogUtils;
import app.core.ThreadUtil;

/**
 * Single database stored in the file "joey_room_db" and exposing four DAOs.
 */
public abstract class JoeyRoomDatabase extends u_2 {

    public abstract PostHistoryDao postHistoryDao();

    public abstract ReadingListDao readingListDao();

    public abstract BiskootDao biskootDao();
    public abstract KeyValueDao kvDao();

    /**
     * volatile makes the double-checked lock below publish a fully built instance to other
     * threads.
     */
    private static volatile JoeyRoomDatabase INSTANCE;
    public static final Executor ioExecutor = ThreadUtil.serialExecutor;

    public static JoeyRoomDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (JoeyRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the singleton never keeps an activity
                    // alive.
                    u_2.a_2 builder = t_2.a(context.getApplicationContext(),
                            JoeyRoomDatabase.class, "joey_room_db")
                            .a(sRoomDatabaseCallback);
                    builder.c();
                    INSTANCE = (JoeyRoomDatabase) builder.d();
                }
            }

        }
        return INSTANCE;
    }

    private static u_2.b_2 sRoomDatabaseCallback = new u_2.b_2() {

        @Override
        public void a(j_2 db) {
            super.a(db);
        }
    };

    /**
     * A null runnable does nothing, and its callback is dropped too. The callback runs only after
     * the runnable returns normally. If the runnable throws, the callback is never called.
     */
    public static void executeThenNotify(final Runnable runnable, final Runnable callback, final boolean callbackOnMainThread) {
        if (runnable == null) {
            return;
        }
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                if (callback != null) {
                    if (callbackOnMainThread) {
                        DialogUtils.runOnMain(callback);
                    } else {
                        callback.run();
                    }
                }
            }
        });
    }
}
