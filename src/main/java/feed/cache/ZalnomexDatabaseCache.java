/*
 * Reads single items from a local SQLite store and deletes cached feeds from it, telling the
 * shared notifier when a feed's identifiers change. The readable and writable handles are each
 * opened on first use and reused, and nothing in this class closes them. getById goes through
 * queryOne, which maps the first matching row. removeFeed deletes a feed row and then sends
 * exactly one notification.
 */
package feed.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import app.util2.Logger;
import app.util2.TextUtils2;
import app.util2.ThrowableReporter;
import app.util5.FileUtils;
import functions.Mapper;
import zalnomex.api.FeedType;

public class ZalnomexDatabaseCache implements ZalnomexSource {

	private final Context context;
	private final ResourceUtils dbHelper;

	private SQLiteDatabase readDatabase;
	private SQLiteDatabase writeDatabase;

	@SuppressWarnings("WeakerAccess")
	public ZalnomexDatabaseCache(Context context) {
		Logger.printLine("ZalnomexFeedDatabaseCache", "onCreate()");
		this.context = context;

		dbHelper = new ResourceUtils(context);
	}

	private SQLiteDatabase readableDatabase() {
		if (readDatabase == null) {
			readDatabase = dbHelper.getReadableDatabase();
		}
		return readDatabase;
	}

	private SQLiteDatabase writableDatabase() {
		if (writeDatabase == null) {
			writeDatabase = dbHelper.getWritableDatabase();
		}
		return writeDatabase;
	}

	private <T> T queryOne(String gfyId, Mapper<Cursor, T> mapper) throws NotFoundException {
		Cursor cursor = null;
		try {
			// String.valueOf turns a null id into the text "null", so the query still runs.
			cursor = readableDatabase().query(
					"gfyList",
					null,
					"gfyId = ?",
					new String[] {String.valueOf(gfyId)},
					null,
					null,
					null);
			if (cursor.getCount() == 0) {
				throw new NotFoundException();
			} else if (cursor.getCount() > 1) {
				// Duplicate rows are reported, but the first row is still mapped and returned.
				ThrowableReporter.report(new IllegalStateException("Multiple gfycats by id = " + gfyId));
			}

			cursor.moveToFirst();
			return mapper.apply(cursor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Runs on every path, including the not-found throw.
			FileUtils.closeQuietly(cursor);
		}
	}

	private static class NotFoundException extends Throwable {
	}

	private void notifyIdentifierChange2(FeedType feedType) {
		Logger.debug("ZalnomexFeedDatabaseCache", "notifyIdentifierChange(", feedType, ")");
		NotifierHolder.getInstance().notifyChange(feedType);
	}

	@Override
	public Zalnomex getById(String gfyId) {
		try {
			// Zero rows become null, as ZalnomexSource requires.
			return queryOne(gfyId,ZalnomexCursorReader::fromCursor);
		} catch (NotFoundException notFoundException) {
			return null;
		}
	}

	@SuppressWarnings("SameParameterValue")
	public boolean removeFeed(FeedType feed) {
		// With writeDb false, deleteFeed does not notify listeners, so this line notifies them
		// once.
		boolean result = deleteFeed(feed, false);
		notifyIdentifierChange2(feed);
		return result;
	}

	/**
	 * Deletes the feed row keyed by its encoded URL. The notification in finally runs when writeDb
	 * is set, even if the delete throws.
	 */
	public boolean deleteFeed(FeedType feedType, boolean writeDb) {
		try {
			int rowsAffected =
					writableDatabase().delete("gfyFeed",
							"feedUniqueName = ?", new String[] {TextUtils2.encode(feedType.getUrl())});
			// True only if exactly one row was removed, so both zero and two give false.
			return rowsAffected == 1;
		} finally {
			if (writeDb) {
				notifyIdentifierChange2(feedType);
			}
		}
	}

}
