/*
 * Implements KeyValueDao with Room's runtime classes over the KV table, whose rows hold a key, a
 * value and a nullable expiry in milliseconds. Inserts go through an adapter, deletes through
 * shared compiled statements acquired and released around each call, and lookups through a pooled
 * one-argument query. Every write runs in a transaction committed only when the statement returns
 * normally. Keys are matched with SQL LIKE, and deleteByKey matches by prefix.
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
public final class KeyValueDaoImpl implements KeyValueDao {
  private final RoomDatabase database;

  /**
   * Binds key, value and expiry, in that column order, into the insert query below.
   */
  private final androidx.room.EntityInsertionAdapter<KeyValueRow> insertionAdapter;

  private final SharedSQLiteStatement deleteStatement;

  private final SharedSQLiteStatement deletePrefixStatement;

  private final SharedSQLiteStatement deleteExpiredStatement;

  public KeyValueDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<KeyValueRow>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a unique-constraint conflict into an overwrite, so storing a key again
        // replaces its expiry along with its value.
        return "INSERT OR REPLACE INTO `KV` (`KEYWA`,`VALUEWA`,`EXPIRY`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final KeyValueRow value) {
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
        // A null expiry is stored as SQL NULL, which lookup treats as never expiring.
        if (value.getExpiry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getExpiry());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM KV WHERE KEYWA LIKE?";
        return _query;
      }
    };
    this.deletePrefixStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Appends % to the bound key, so key "feed" removes "feed", "feed:1" and "feedback"; a %
        // or _ inside the key also acts as a wildcard.
        final String _query = "DELETE FROM KV WHERE KEYWA LIKE?||'%'";
        return _query;
      }
    };
    this.deleteExpiredStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: a row whose expiry equals time is kept, and a row with NULL expiry
        // never matches because comparisons with NULL are not true.
        final String _query = "DELETE FROM KV WHERE EXPIRY < ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteExpired(final long time) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteExpiredStatement.acquire();
    _stmt.bindLong(1, time);
    this.database.beginTransaction();
    // If the delete throws, the transaction is not marked successful and endTransaction rolls it
    // back; the statement is released either way.
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteExpiredStatement.release(_stmt);
    }
  }

  @Override
  public void insert(final KeyValueRow tag) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(tag);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Uses the prefix statement rather than an exact match, so removing a key also removes every key
   * that extends it.
   */
  @Override
  public void deleteByKey(final String key) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deletePrefixStatement.acquire();
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deletePrefixStatement.release(_stmt);
    }
  }

  @Override
  public KeyValueRow getValue(final String key) {
    // SELECT * returns every column; their indexes are then found by name, so the table's column
    // order does not matter.
    final String _sql = "SELECT * FROM KV WHERE KEYWA LIKE?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws when a column is missing, instead of reading a wrong index.
      final int _cursorIndexOfKeyWa = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "KEYWA");
      final int _cursorIndexOfValueWa = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "VALUEWA");
      final int _cursorIndexOfExpiry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EXPIRY");
      final KeyValueRow _result;
      // Only the first matching row becomes a KeyValueRow; with LIKE more than one can match, and
      // the query sets no order.
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKeyWa)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKeyWa);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValueWa)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValueWa);
        }
        final Long _tmpExpiry;
        // Expiry is read into a boxed Long so a NULL column stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfExpiry)) {
          _tmpExpiry = null;
        } else {
          _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        }
        _result = new KeyValueRow(_tmpKey,_tmpValue,_tmpExpiry);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
