package app.cache2;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import s0.a0_2;
import s0.u_2;
import s0.x_2;
import w0.n_2;

@SuppressWarnings("unchecked")
public final class KeyValueDaoImpl implements KeyValueDao {
  private final u_2 database;

  private final s0.i_2<KeyValueRow> insertionAdapter;

  private final a0_2 deleteStatement;

  private final a0_2 deletePrefixStatement;

  private final a0_2 deleteExpiredStatement;

  public KeyValueDaoImpl(final u_2 __db) {
    this.database = __db;
    this.insertionAdapter = new s0.i_2<KeyValueRow>(__db) {
      @Override
      public String e() {
        // OR REPLACE overwrites a row that clashes on a unique column instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `KV` (`KEYWA`,`VALUEWA`,`EXPIRY`) VALUES (?,?,?)";
      }

      @Override
      public void i(final n_2 stmt, final KeyValueRow value) {
        if (value.getKey() == null) {
          stmt.h1(1);
        } else {
          stmt.A0(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.h1(2);
        } else {
          stmt.A0(2, value.getValue());
        }
        // A null expiry is stored as NULL, so the row never expires.
        if (value.getExpiry() == null) {
          stmt.h1(3);
        } else {
          stmt.N0(3, value.getExpiry());
        }
      }
    };
    this.deleteStatement = new a0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM KV WHERE KEYWA LIKE?";
        return _query;
      }
    };
    this.deletePrefixStatement = new a0_2(__db) {
      @Override
      public String e() {
        // Prefix match: binding "user" deletes "user", "user_1" and "username"; % and _ in the key
        // act as wildcards too.
        final String _query = "DELETE FROM KV WHERE KEYWA LIKE?||'%'";
        return _query;
      }
    };
    this.deleteExpiredStatement = new a0_2(__db) {
      @Override
      public String e() {
        // A NULL expiry never satisfies the comparison, and a row expiring exactly at time is
        // kept.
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
    this.database.d();
    final n_2 _stmt = deleteExpiredStatement.b();
    _stmt.N0(1, time);
    this.database.e();
    try {
      _stmt.w();
      this.database.A();
    } finally {
      this.database.i();
      deleteExpiredStatement.h(_stmt);
    }
  }

  @Override
  public void insert(final KeyValueRow tag) {
    this.database.d();
    this.database.e();
    try {
      insertionAdapter.j(tag);
      this.database.A();
    } finally {
      this.database.i();
    }
  }

  /**
   * Runs the prefix delete, so every key starting with key is removed, not just an exact match.
   */
  @Override
  public void deleteByKey(final String key) {
    this.database.d();
    final n_2 _stmt = deletePrefixStatement.b();
    if (key == null) {
      _stmt.h1(1);
    } else {
      _stmt.A0(1, key);
    }
    this.database.e();
    try {
      _stmt.w();
      this.database.A();
    } finally {
      this.database.i();
      deletePrefixStatement.h(_stmt);
    }
  }

  @Override
  public KeyValueRow getValue(final String key) {
    // LIKE means a key containing % or _ can match other rows.
    final String _sql = "SELECT * FROM KV WHERE KEYWA LIKE?";
    final x_2 _statement = x_2.d(_sql, 1);
    if (key == null) {
      _statement.h1(1);
    } else {
      _statement.A0(1, key);
    }
    this.database.d();
    final Cursor _cursor = u0.b_2.b(this.database, _statement, false, null);
    try {
      // Columns are found by name because SELECT * fixes no column order.
      final int _cursorIndexOfKeyWa = u0.a_2.e(_cursor, "KEYWA");
      final int _cursorIndexOfValueWa = u0.a_2.e(_cursor, "VALUEWA");
      final int _cursorIndexOfExpiry = u0.a_2.e(_cursor, "EXPIRY");
      final KeyValueRow _result;
      // Only the first matching row is read; no match gives null.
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
      _statement.g();
    }
  }
}
