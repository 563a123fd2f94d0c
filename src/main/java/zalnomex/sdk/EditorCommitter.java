/*
 * Consumer that commits each received SharedPreferences.Editor synchronously; other input throws
 * ClassCastException.
 */
package zalnomex.sdk;

import android.content.SharedPreferences;

public final class EditorCommitter implements io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) { ((SharedPreferences.Editor)value).commit(); }
}
