package stats;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

/**
 * Counts the replies and messages the user has sent from this install.
 */
public class ReplyTracker {

    public static void record() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("reply_stats", Context.MODE_PRIVATE);
        prefs.edit().putLong("SENT_REPLIES", prefs.getLong("SENT_REPLIES", 0) + 1).apply();
    }
}
