package zalnomex.sdk;

import android.content.SharedPreferences;

/**
 * commit() writes synchronously on the calling thread, and its boolean result is ignored.
 */
public final class EditorCommitter implements b6.d_2 {
    @Override
    public final void accept(Object value) { ((SharedPreferences.Editor)value).commit(); }
}
