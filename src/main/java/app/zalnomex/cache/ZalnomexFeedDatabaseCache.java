/*
 * Caches Zalnomex records and feed rows in SQLite through FeedDatabaseHelper, opening read and
 * write handles on first use and keeping them for reuse. Lookups go through queryZalnomex, which
 * queries gfyList by id, checks the row count and hands the first row to a mapping function. Feed
 * removal deletes from gfyFeed by the feed's serialized identifier and then reports the change to
 * FeedChangeNotifier.
 */
package app.zalnomex.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import functional.ValueFunction;
import zalnomex.sdk.FeedSource;
import ioutil.QuietCloser;
import app.util2.Logger;
import util.ErrorReporter;
import util.Serialization;

public class ZalnomexFeedDatabaseCache implements ZalnomexFeedCache {
    private final FeedDatabaseHelper databaseHelper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;
    private final Context context;

    public ZalnomexFeedDatabaseCache(Context context) {
        Logger.printLine("ZalnomexFeedDatabaseCache", "onCreate()");
        this.context = context;
        databaseHelper = new FeedDatabaseHelper(context);
    }

    /**
     * Returns null when no row matches; any other failure reaches the caller as a
     * RuntimeException.
     */
    @Override
    public Zalnomex getZalnomex(String gfyId) {
        try {
            return queryZalnomex(gfyId, new CursorToZalnomexFunction());
        } catch (NotFoundException e) {
            return null;
        }
    }

    private SQLiteDatabase readableDatabase() {
        if (readDatabase == null) {
            readDatabase = databaseHelper.getReadableDatabase();
        }
        return readDatabase;
    }

    private SQLiteDatabase writableDatabase() {
        if (writeDatabase == null) {
            writeDatabase = databaseHelper.getWritableDatabase();
        }
        return writeDatabase;
    }

    /**
     * The cursor is closed in the finally block once function.apply returns, so the function must
     * copy what it needs rather than keep the cursor.
     */
    private <T> T queryZalnomex(String gfyId, ValueFunction<Cursor, T> function) throws NotFoundException {
        Cursor cursor = null;
        try {
            try {
                SQLiteDatabase database = readableDatabase();
                cursor = database.query("gfyList", null, "gfyId = ?", new String[]{String.valueOf(gfyId)}, null, null, null);

                // NotFoundException extends Throwable, so catch (Exception) below lets it through
                // and getZalnomex turns it into null.
                if (cursor.getCount() == 0) {
                    throw new NotFoundException();
                }
                // Duplicate ids are reported but not fatal; the first row is still mapped.
                if (cursor.getCount() > 1) {
                    ErrorReporter.report(new IllegalStateException("Multiple gfycats by id = " + gfyId));
                }
                // A fresh query cursor sits before the first row, so this move is needed before
                // reading.
                cursor.moveToFirst();
                return function.apply(cursor);
            } catch (Exception ex) {
                // Checked and unchecked exceptions alike, including any thrown by function.apply,
                // leave wrapped in a RuntimeException.
                throw new RuntimeException(ex);
            }
        } finally {
            QuietCloser.close(cursor);
        }
    }

    public boolean removeFeed(FeedSource feedSource) {
        // Passing false avoids a second notification, since this method notifies on the next line.
        boolean deletedFeed = deleteFeedRows(feedSource, false);
        notifyChange(feedSource);
        return deletedFeed;
    }

    public boolean deleteFeedRows(FeedSource feedSource, boolean notify) {
        try {
            SQLiteDatabase writableDatabase = writableDatabase();
            // True only when exactly one row was deleted; zero or several deleted rows both give
            // false.
            return writableDatabase.delete("gfyFeed", "feedUniqueName = ?", new String[]{Serialization.toText(feedSource.getUniqueIdentifier())}) == 1;
        } finally {
            // Running in finally means listeners are notified even if the delete throws.
            if (notify) {
                notifyChange(feedSource);
            }
        }
    }

    private void notifyChange(FeedSource feedSource) {
        Logger.debug("ZalnomexFeedDatabaseCache", "notifyIdentifierChange(", feedSource, ")");
        FeedChangeNotifier.getInstance().notifyChanged(feedSource);
    }

    // Signals that no cached row matches the requested id.
    private static class NotFoundException extends Throwable {
        private NotFoundException() {
        }
    }
}
