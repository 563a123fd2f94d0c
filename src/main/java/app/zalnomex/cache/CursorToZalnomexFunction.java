package app.zalnomex.cache;

import android.database.Cursor;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import functional.ValueFunction;

/**
 * Lets queryZalnomex map the current cursor row to a Zalnomex.
 */
public final class CursorToZalnomexFunction implements ValueFunction<Cursor, Zalnomex> {
    @Override
    public final Zalnomex apply(Cursor cursor) {
        return ZalnomexCursorMapper.fromCursor(cursor);
    }
}
