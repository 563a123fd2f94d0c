/*
 * Adapts FeedDatabaseHelper.handleDatabase to the ValueConsumer interface by passing the helper
 * and database fixed at construction along with each accepted value.
 */
package app.zalnomex.cache;

import android.database.sqlite.SQLiteDatabase;

import functional.ValueConsumer;

public final class FeedWriteConsumer implements ValueConsumer {
    public final FeedDatabaseHelper helper;

    public final SQLiteDatabase database;

    public FeedWriteConsumer(FeedDatabaseHelper helper, SQLiteDatabase database) {
        this.helper = helper;
        this.database = database;
    }

    @Override
    public final void accept(Object value) {
        // The cast throws ClassCastException for any value that is not a SQLiteDatabase.
        FeedDatabaseHelper.handleDatabase(helper, database, (SQLiteDatabase)value);
    }
}
