/*
 * Implements BiskootDao over Room's runtime classes: an insertion adapter writes rows to the
 * BISKOOT table, a shared compiled statement deletes by key, and each lookup builds a pooled
 * one-argument query. Writes run inside a transaction that is committed only when the statement
 * returns without throwing. Keys are matched with SQL LIKE, not equality.
 */
package app.cache2;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class BiskootDaoImpl implements BiskootDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<BiskootRow> insertionAdapter;

  /**
   * Reused compiled delete; each acquire must be paired with a release so the statement is free
   * for the next call.
   */
  private final SharedSQLiteStatement deleteStatement;

  public BiskootDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<BiskootRow>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a write that conflicts with an existing row on a unique constraint
        // replace that row instead of failing.
        return "INSERT OR REPLACE INTO `BISKOOT` (`KEYWA`,`VALUEWA`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final BiskootRow value) {
        // A null key or value is bound as SQL NULL, since bindString does not accept null.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE makes % and _ inside the key act as wildcards and, in SQLite's default setup,
        // ignores ASCII case, so one call can remove several rows.
        final String _query = "DELETE FROM BISKOOT WHERE KEYWA LIKE?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByKey(final String key) {
    // Room throws here if the call comes from inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the delete back.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Release follows endTransaction in the finally block, so the shared statement is returned
      // even when the delete fails.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void insert(final BiskootRow row) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(row);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public String getValue(final String key) {
    // Returns VALUEWA from the first matching row only; with LIKE several rows can match, and the
    // query sets no order.
    final String _sql = "SELECT VALUEWA FROM BISKOOT WHERE KEYWA LIKE?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
    try {
      final String _result;
      // No matching row and a stored NULL value both come back as null, so a caller cannot tell
      // them apart.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
