/*
 * Room implementation of SubredditInfoDao over the SUBREDDIT_INFO table. The constructor prepares
 * an insertion adapter that maps the seven SubredditInfo getters onto the seven columns of an
 * INSERT OR REPLACE. It converts the NSFW Boolean to an integer and passes the sorting and time
 * period through a Converters instance. getByName runs the reverse mapping on the first matching
 * row. insert wraps the adapter in a transaction, and getByName releases its pooled query and
 * cursor in a finally block.
 */
package app.cache2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class SubredditInfoDaoImpl implements SubredditInfoDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SubredditInfo> insertAdapter;

    /**
     * One Converters instance serves both directions: typeToString and kindToString when binding,
     * stringToType and stringToKind when reading.
     */
    private final Converters converters = new Converters();

    public SubredditInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SubredditInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, SubredditInfo value) {
                // Placeholders 1 to 7 follow the column order in createQuery, and every null value
                // is bound as SQL NULL.
                if (value.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getName());
                }
                if (value.getSubredditId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSubredditId());
                }
                // The Boolean is stored as an integer: true gives 1, false gives 0 and null gives
                // NULL.
                final Integer _tmp;
                if (value.getNsfw() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getNsfw() ? 1 : 0;
                }
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp);
                }
                // Sorting and time period are stored as the strings the converters return; a null
                // from a converter is bound as NULL.
                final String _tmp_1 = converters.typeToString(value.getSorting());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }
                final String _tmp_2 = converters.kindToString(value.getTimePeriod());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_2);
                }
                if (value.getKeyColor() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getKeyColor());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getIconUrl());
                }
            }

            @Override
            public String createQuery() {
                // A row that conflicts on the table's key is replaced as a whole, so columns whose
                // getters return null overwrite stored values with NULL.
                return "INSERT OR REPLACE INTO `SUBREDDIT_INFO` (`NAME`,`SUBREDDIT_ID`,`IS_NSFW`,`SORTING`,`TIME_PERIOD`,`KEY_COLOR`,`ICON_URL`) VALUES (?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * No extra type converters need to be registered for this DAO, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SubredditInfo r) {
        database.assertNotSuspendingTransaction();
        // endTransaction commits only after setTransactionSuccessful, so a failing insert is
        // rolled back and its exception reaches the caller.
        database.beginTransaction();
        try {
            insertAdapter.insert(r);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public SubredditInfo getByName(String name) {
        // In SQLite, LIKE ignores ASCII case and treats % and _ in the name as wildcards, so
        // "Pics" finds a row stored as "pics". When several rows match, only the first is read.
        final String _sql = "SELECT * FROM SUBREDDIT_INFO WHERE NAME LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        database.assertNotSuspendingTransaction();
        final SubredditInfo _result;
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are found by name; getColumnIndexOrThrow throws rather than read a
            // column that is absent.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfSubredditId = CursorUtil.getColumnIndexOrThrow(_cursor, "SUBREDDIT_ID");
            final int _cursorIndexOfNsfw = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NSFW");
            final int _cursorIndexOfSorting = CursorUtil.getColumnIndexOrThrow(_cursor, "SORTING");
            final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME_PERIOD");
            final int _cursorIndexOfKeyColor = CursorUtil.getColumnIndexOrThrow(_cursor, "KEY_COLOR");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ICON_URL");
            if (_cursor.moveToFirst()) {
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpSubredditId;
                if (_cursor.isNull(_cursorIndexOfSubredditId)) {
                    _tmpSubredditId = null;
                } else {
                    _tmpSubredditId = _cursor.getString(_cursorIndexOfSubredditId);
                }
                final Boolean _tmpNsfw;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfNsfw)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfNsfw);
                }
                // Any non-zero integer reads as true, zero as false and NULL as null, reversing
                // the mapping used when binding.
                _tmpNsfw = _tmp == null ? null : _tmp != 0;
                final net.dean.jraw.paginators.Sorting _tmpSorting;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfSorting)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfSorting);
                }
                // The converter gets null when the column is NULL, and its result is used as is.
                _tmpSorting = converters.stringToType(_tmp_1);
                final net.dean.jraw.paginators.TimePeriod _tmpTimePeriod;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimePeriod)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfTimePeriod);
                }
                _tmpTimePeriod = converters.stringToKind(_tmp_2);
                final String _tmpKeyColor;
                if (_cursor.isNull(_cursorIndexOfKeyColor)) {
                    _tmpKeyColor = null;
                } else {
                    _tmpKeyColor = _cursor.getString(_cursorIndexOfKeyColor);
                }
                final String _tmpIconUrl;
                if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                    _tmpIconUrl = null;
                } else {
                    _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                }
                // Arguments follow the column order, which matches the SubredditInfo constructor's
                // parameter order.
                _result = new SubredditInfo(_tmpName,_tmpSubredditId,_tmpNsfw,_tmpSorting,_tmpTimePeriod,_tmpKeyColor,_tmpIconUrl);
            } else {
                // No matching row gives null.
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
