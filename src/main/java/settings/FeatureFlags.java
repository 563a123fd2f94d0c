package settings;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

public class FeatureFlags {

    /**
     * Global switch that stays false until some code sets it.
     */
    public static boolean enabled = false;

    private static FeatureFlags instance;
    private final SharedPreferences prefs = MyApplication.getInstance()
            .getSharedPreferences("editor_flags", Context.MODE_PRIVATE);

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether a shared or crossposted link carries the post title; on until turned off.
     */
    public boolean isIncludeTitle() {
        return prefs.getBoolean("INCLUDE_TITLE", true);
    }

    public void setIncludeTitle(boolean includeTitle) {
        prefs.edit().putBoolean("INCLUDE_TITLE", includeTitle).apply();
    }

    public boolean isCommunityEnabled() {
        return prefs.getBoolean("COMMUNITY_ENABLED", false);
    }

    public void setCommunityEnabled(boolean communityEnabled) {
        prefs.edit().putBoolean("COMMUNITY_ENABLED", communityEnabled).apply();
    }

    /**
     * Whether the editor was paused since it was last created.
     */
    public void setPaused(boolean paused) {
        prefs.edit().putBoolean("EDITOR_PAUSED", paused).apply();
    }

    /**
     * Records that the last banner came through a mediation adapter named in remote config.
     */
    public void setAdapterMatched(boolean matched) {
        prefs.edit().putBoolean("ADAPTER_MATCHED", matched).apply();
    }

}
