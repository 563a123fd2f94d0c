package app.cache2;

import app.util5.UiHelper;
import o.o.joey.R;

/**
 * A warning about the database being full
 */

public class SqlFullWarner {
    private static SqlFullWarner instance;
    /**
     * Kept only in memory, so the warning shows at most once per process.
     */
    private boolean warned;

    private SqlFullWarner() {

    }

    public static SqlFullWarner getInstance() {
        if (instance == null) {
            instance = new SqlFullWarner();
        }
        return instance;
    }

    /**
     * Warn once, then never warn again
     */
    public void warnOnce() {
        // A full database would otherwise produce a toast on every failed save.
        if (!warned) {
            warned = true;
            UiHelper.showLongToastRes(R.string.sql_full, 2);
        }
    }
}
