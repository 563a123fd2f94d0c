package app.cache2;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import s0.a0_2;
import s0.u_2;
import s0.x_2;
import w0.n_2;

@SuppressWarnings("unchecked")
public final class BiskootDaoImpl implements BiskootDao {
  private final u_2 database;

  private final s0.i_2<BiskootRow> insertionAdapter;

  private final a0_2 deleteStatement;

  public BiskootDaoImpl(final u_2 __db) {
    this.database = __db;
    this.insertionAdapter = new s0.i_2<BiskootRow>(__db) {
      @Override
      public String e() {
        // OR REPLACE overwrites a row that clashes on a unique column instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `BISKOOT` (`KEYWA`,`VALUEWA`) VALUES (?,?)";
      }

      @Override
      public void i(final n_2 stmt, final BiskootRow value) {
        // Null key or value is bound as SQL NULL.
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
      }
    };
    this.deleteStatement = new a0_2(__db) {
      @Override
      public String e() {
        // LIKE treats % and _ in the key as wildcards and compares ASCII letters ignoring case.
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
    this.database.d();
    // The prepared statement is handed back in the finally block, even when the delete throws.
    final n_2 _stmt = deleteStatement.b();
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
      deleteStatement.h(_stmt);
    }
  }

  @Override
  public void insert(final BiskootRow row) {
    this.database.d();
    this.database.e();
    try {
      insertionAdapter.j(row);
      this.database.A();
    } finally {
      this.database.i();
    }
  }

  @Override
  public String getValue(final String key) {
    // Same LIKE matching as the delete, so a key with wildcards can match other rows.
    final String _sql = "SELECT VALUEWA FROM BISKOOT WHERE KEYWA LIKE?";
    final x_2 _statement = x_2.d(_sql, 1);
    if (key == null) {
      _statement.h1(1);
    } else {
      _statement.A0(1, key);
    }
    this.database.d();
    final Cursor _cursor = u0.b_2.b(this.database, _statement, false, null);
    try {
      final String _result;
      // Only the first matching row is read; no match or a NULL value both give null.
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
      _cursor.close();
      _statement.g();
    }
  }
}
