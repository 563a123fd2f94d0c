/*
 * Room data access for the POST_HISTORY table behind the SubmissionDao interface. The constructor
 * builds two reusable pieces on the given RoomDatabase: an insertion adapter that fills an INSERT
 * OR REPLACE from a SubmissionEntry, and a shared DELETE statement. findByKey maps at most one
 * matching row back to a SubmissionEntry. insert and deleteAll each run inside their own
 * transaction. All three first check that they are not called inside a suspending transaction.
 */
package app.cache2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class PostHistoryDaoImpl implements SubmissionDao {
    private final RoomDatabase database;

    /**
     * INSERT OR REPLACE makes a row that conflicts on the table's key replace the stored one
     * instead of failing.
     */
    private final EntityInsertionAdapter<SubmissionEntry> insertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public PostHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SubmissionEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `POST_HISTORY` (`SUBMISSION_FULLNAME`,`COMMENT_COUNT`,`VISIT_DATE`,`COMMENT_COUNT_COMMENT_PAGE`,`VISIT_DATE_COMMENT_PAGE`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SubmissionEntry value) {
                // Each absent value is bound as SQL NULL, since bindString and bindLong cannot
                // carry null. Placeholders 1 to 5 follow the column order of createQuery.
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
                if (value.getCurrentScore() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.getCurrentScore().intValue());
                }
                // The Date is bound as the Long returned by Converters.dateToTimestamp, or as NULL
                // when that is null.
                final Long _tmp = Converters.dateToTimestamp(value.getCurrentScoreTime());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                if (value.getSavedScore() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getSavedScore().intValue());
                }
                final Long _tmp_1 = Converters.dateToTimestamp(value.getSavedScoreTime());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp_1);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM POST_HISTORY";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public SubmissionEntry findByKey(String key) {
        // In SQLite, LIKE ignores ASCII case and treats % and _ in the key as wildcards, so
        // several rows can match; only the first one the cursor returns is used.
        final String _sql = "SELECT * FROM POST_HISTORY WHERE SUBMISSION_FULLNAME LIKE ?";
        // The pooled query object is released in the finally block along with the cursor, even if
        // reading a column throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        final SubmissionEntry _result;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws when a column is absent instead of returning a bad
            // index.
            final int _cursorIndexOfSubmissionFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "SUBMISSION_FULLNAME");
            final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "COMMENT_COUNT");
            final int _cursorIndexOfVisitDate = CursorUtil.getColumnIndexOrThrow(_cursor, "VISIT_DATE");
            final int _cursorIndexOfCommentCountCommentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "COMMENT_COUNT_COMMENT_PAGE");
            final int _cursorIndexOfVisitDateCommentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "VISIT_DATE_COMMENT_PAGE");
            if (_cursor.moveToFirst()) {
                // NULL columns stay null and the two timestamps go back through
                // Converters.timestampToDate. The constructor receives the fields in the same
                // order the insert adapter reads them.
                final String _tmpSubmissionFullname = _cursor.isNull(_cursorIndexOfSubmissionFullname) ? null : _cursor.getString(_cursorIndexOfSubmissionFullname);
                final Integer _tmpCommentCount = _cursor.isNull(_cursorIndexOfCommentCount) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCommentCount));
                final Date _tmpVisitDate = Converters.timestampToDate(_cursor.isNull(_cursorIndexOfVisitDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVisitDate)));
                final Integer _tmpCommentCountCommentPage = _cursor.isNull(_cursorIndexOfCommentCountCommentPage) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCommentCountCommentPage));
                final Date _tmpVisitDateCommentPage = Converters.timestampToDate(_cursor.isNull(_cursorIndexOfVisitDateCommentPage) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfVisitDateCommentPage)));
                _result = new SubmissionEntry(_tmpSubmissionFullname, _tmpCommentCount, _tmpVisitDate, _tmpCommentCountCommentPage, _tmpVisitDateCommentPage);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        // endTransaction commits only after setTransactionSuccessful, so if executeUpdateDelete
        // throws nothing is deleted. The shared statement is handed back on both paths.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insert(SubmissionEntry postHistoryEntry) {
        database.assertNotSuspendingTransaction();
        // Same transaction pattern as deleteAll: a failed insert leaves the table unchanged and
        // its exception reaches the caller.
        database.beginTransaction();
        try {
            insertAdapter.insert(postHistoryEntry);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
