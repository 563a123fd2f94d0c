/*
 * Reads and writes RLI through raw SQL on a Room database. getNames lists the NAME column ordered
 * by DA, insert stores a name with its date and KHARAB set to 0, and delete removes the row with
 * that name.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for RLI. Rows come back oldest first; a name added again replaces its row.
 */
public final class ReadingListDaoImpl implements ReadingListDao {
    private final RoomDatabase database;

    public ReadingListDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        // The finally block closes the cursor even if a read throws.
        Cursor cursor = database.query("SELECT NAME FROM RLI ORDER BY DA", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    @Override
    public void insert(String name, long dateAdded) {
        // The replacing row takes the new DA, so a name added again moves to the end of getNames.
        database.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO RLI (NAME, DA, KHARAB) VALUES (?, ?, 0)", new Object[]{name, dateAdded});
    }

    @Override
    public void delete(String name) {
        database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM RLI WHERE NAME = ?", new Object[]{name});
    }
}
