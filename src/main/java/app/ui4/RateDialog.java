package app.ui4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when the app asks for a rating. The state (first check, last dismissal, dismissal count,
 * never and rated) is kept in preferences. {@link #show(boolean)} only answers whether the prompt
 * is due; the caller shows it and reports the answer through later, never or rated.
 */
public class RateDialog {
    private static final String PREFS = "rate_dialog";
    private static final String FIRST_TIME = "first_time";
    private static final String LAST_TIME = "last_time";
    private static final String SHOWN_COUNT = "shown_count";
    private static final String NEVER = "never";
    private static final String RATED = "rated";

    private final SharedPreferences prefs;
    private int layoutRes;
    private long delayMillis;
    private RateDialogMode mode;
    private int maxShows = Integer.MAX_VALUE;

    private RateDialog(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static RateDialog forActivity(Activity activity) {
        return new RateDialog(activity);
    }

    /**
     * Forgets every answer, so the prompt starts over from now.
     */
    public void reset() {
        prefs.edit().clear().putLong(FIRST_TIME, System.currentTimeMillis()).apply();
    }

    public RateDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public RateDialog setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public RateDialog setMode(RateDialogMode mode) {
        this.mode = mode;
        return this;
    }

    public RateDialog setMaxShows(int maxShows) {
        this.maxShows = maxShows;
        return this;
    }

    /**
     * With force the prompt is always due. Otherwise it is due unless the user rated or chose
     * never, the prompt was dismissed maxShows times, or the delay since the first check or the
     * last dismissal has not passed. In INCREMENTAL mode the delay grows with each dismissal.
     */
    public boolean show(boolean force) {
        if (force) {
            return true;
        }
        if (prefs.getBoolean(NEVER, false) || prefs.getBoolean(RATED, false)) {
            return false;
        }
        int shown = prefs.getInt(SHOWN_COUNT, 0);
        if (shown >= maxShows) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (!prefs.contains(FIRST_TIME)) {
            prefs.edit().putLong(FIRST_TIME, now).apply();
        }
        long since = prefs.getLong(LAST_TIME, prefs.getLong(FIRST_TIME, now));
        long delay = mode == RateDialogMode.INCREMENTAL ? delayMillis * (shown + 1) : delayMillis;
        return now - since >= delay;
    }

    public void later() {
        prefs.edit()
                .putLong(LAST_TIME, System.currentTimeMillis())
                .putInt(SHOWN_COUNT, prefs.getInt(SHOWN_COUNT, 0) + 1)
                .apply();
    }

    public void never() {
        prefs.edit().putBoolean(NEVER, true).apply();
    }

    public void rated() {
        prefs.edit().putBoolean(RATED, true).apply();
    }
}
