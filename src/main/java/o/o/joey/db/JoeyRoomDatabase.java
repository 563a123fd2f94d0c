/*
 * Declares the app's Room database: five DAO accessors, a lazily built process-wide instance, and
 * a helper that runs work on a background executor and then calls back. getInstance builds the
 * database with a creation callback and main-thread queries allowed. The DAO accessors are
 * implemented by JoeyRoomDatabase_Impl.
 */
package o.o.joey.db;

import android.content.Context;

import java.util.concurrent.Executor;

import app.cache2.BiskootDao;
import app.cache2.KeyValueDao;
import app.cache2.SubmissionDao;
import app.cache2.SubredditInfoDao;
import dao.ReadingListDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.core.DialogUtils;
import app.util5.ThreadHelper;

public abstract class JoeyRoomDatabase extends RoomDatabase {

    public abstract SubmissionDao postHistoryDao();

    public abstract ReadingListDao readingListDao();

    public abstract BiskootDao biskootDao();
    public abstract KeyValueDao kvDao();

    public abstract SubredditInfoDao subredditInfoDao();

    private static volatile JoeyRoomDatabase INSTANCE;
    public static final Executor ioExecutor = ThreadHelper.backgroundExecutor;

    /**
     * Double-checked locking: the volatile INSTANCE lets the unlocked first check see a fully
     * built database, so only early callers take the lock. The application context is passed to
     * the builder, not the caller's context.
     */
    public static JoeyRoomDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (JoeyRoomDatabase.class) {
                if (INSTANCE == null) {
                    RoomDatabase.Builder<JoeyRoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            JoeyRoomDatabase.class, "joey_room_db")
                            .addCallback(sRoomDatabaseCallback);
                    // DAO calls are allowed on the UI thread; executeThenNotify is the way to run
                    // work off it.
                    builder.allowMainThreadQueries();
                    INSTANCE = builder.build();
                }
            }

        }
        return INSTANCE;
    }

    /**
     * Adds nothing beyond the base onCreate.
     */
    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback() {

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    };

    /**
     * A null runnable schedules nothing, and its callback is not run either. Otherwise the
     * callback runs after the runnable in the same background task, or is posted through
     * DialogUtils.runOnMain when callbackOnMainThread is set. If the runnable throws, the callback
     * is skipped.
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
