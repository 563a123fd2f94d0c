/*
 * Holds media viewer and video player settings in the private "media_prefs" file. The singleton is
 * built eagerly in a static initializer, so MyApplication.getInstance() must already return the
 * application when this class is first loaded. Most members are plain getter and setter pairs
 * committed with apply(). Three carry logic: the start-muted getter first moves an older key out
 * of AppSettings.prefs; the download-location getter returns a Uri only while a persisted
 * permission for it still holds; and turning off speed saving erases the saved speed.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.settings.AppSettings;
import app.util5.UriPermissions;
import o.o.joey.MyApplication;

public class MediaPrefs {
    private static MediaPrefs instance;
    private final SharedPreferences prefs;

    static {
        instance = new MediaPrefs();
    }

    private MediaPrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
    }

    public static MediaPrefs getInstance() {
        return instance;
    }

    /**
     * One-way migration: the old AppSettings value is copied into VIDEO_START_MUTE, overwriting
     * anything stored here, and the old key is then removed so later calls skip the copy.
     */
    private void migrateMutePref() {
        if (AppSettings.prefs.contains("PREF_START_VIDEOS_MUTED")) {
            setVideoStartMute(AppSettings.prefs.getBoolean("PREF_START_VIDEOS_MUTED", true));
            AppSettings.prefs.edit().remove("PREF_START_VIDEOS_MUTED").apply();
        }
    }

    public boolean isLoopVideo() {
        return this.prefs.getBoolean("LOOP_VIDEO", true);
    }

    public boolean isSavePlaybackSpeed() {
        return this.prefs.getBoolean("SAVE_PLAYBACK_SPEED", false);
    }

    /**
     * The migration runs before the read, so a value carried over from the older settings is
     * returned on the first call.
     */
    public boolean isVideoStartMute() {
        migrateMutePref();
        return this.prefs.getBoolean("VIDEO_START_MUTE", true);
    }

    public boolean isSyncPlayProgress() {
        return this.prefs.getBoolean("SYNC_PLAY_PROGRESS", true);
    }

    public boolean isExoControlsCollapsed() {
        return this.prefs.getBoolean("ARE_EXO_PLAYER_CONTROLS_COLLAPSED", false);
    }

    public boolean isDimStatusbarOnTap() {
        return this.prefs.getBoolean("DIM_MEDIA_VIEWER_STATUSBAR_ON_TAP", true);
    }

    /**
     * Stored as an int and widened to long on return; 512 when unset.
     */
    public long getCacheSize() {
        return (long) this.prefs.getInt("PREF_CACHE_SIZE", 512);
    }

    /**
     * Returns null in three cases: nothing is stored, UriPermissions reports no persisted
     * permission for the string, or the check or parse throws. Callers must treat null as "no
     * default location".
     */
    public Uri getDefaultDownloadLocation() {
        Uri uri = null;
        String uriString = this.prefs.getString("DEFAULT_DOWNLOAD_LOCATION", null);
        if (uriString != null) {
            try {
                if (UriPermissions.hasPersistedPermission(uriString, MyApplication.getInstance())) {
                    uri = Uri.parse(uriString);
                }
            } catch (Throwable th) {
            }
        }
        return uri;
    }

    public boolean isMediaControlsVisible() {
        return this.prefs.getBoolean("MEDIA_CONTROLS_VISIBILITY", true);
    }

    /**
     * Returns 1.0f when unset, which includes after setSavePlaybackSpeed(false) has removed the
     * stored speed.
     */
    public float getPlaybackSpeed() {
        return this.prefs.getFloat("PLAYBACK_SPEED_VALUE", 1.0f);
    }

    public boolean isGlobalMuteUnmute() {
        return this.prefs.getBoolean("GLOBAL_MUTE_UNMUTE", true);
    }

    public void setPlaybackSpeed(float speed) {
        this.prefs.edit().putFloat("PLAYBACK_SPEED_VALUE", speed).apply();
    }

    public void setExoControlsCollapsed(boolean collapsed) {
        this.prefs.edit().putBoolean("ARE_EXO_PLAYER_CONTROLS_COLLAPSED", collapsed).apply();
    }

    public void setAutoZoomImages(boolean autozoom) {
        this.prefs.edit().putBoolean("PREF_AUTO_ZOOM_IMAGES", autozoom).apply();
    }

    public void setCacheSize(int size) {
        this.prefs.edit().putInt("PREF_CACHE_SIZE", size).apply();
    }

    public void setClearCacheOnExit(boolean clearCacheOnExit) {
        this.prefs.edit().putBoolean("CLEAR_CACHE_ON_EXIT", clearCacheOnExit).apply();
    }

    /**
     * A null uri passes a null string to putString, which the Android Editor treats as removing
     * the key, so the getter then returns null.
     */
    public void setDefaultDownloadLocation(Uri uri) {
        String str = null;
        if (uri != null) {
            str = uri.toString();
        }
        this.prefs.edit().putString("DEFAULT_DOWNLOAD_LOCATION", str).apply();
    }

    public void setDimStatusbarOnTap(boolean dim) {
        this.prefs.edit().putBoolean("DIM_MEDIA_VIEWER_STATUSBAR_ON_TAP", dim).apply();
    }

    public void setGlobalMuteUnmute(boolean muteOnkeyDown) {
        this.prefs.edit().putBoolean("GLOBAL_MUTE_UNMUTE", muteOnkeyDown).apply();
    }

    public void setLoopVideo(boolean loopVideo) {
        this.prefs.edit().putBoolean("LOOP_VIDEO", loopVideo).apply();
    }

    public void setMediaControlsVisible(boolean visible) {
        this.prefs.edit().putBoolean("MEDIA_CONTROLS_VISIBILITY", visible).apply();
    }

    /**
     * Disabling also removes PLAYBACK_SPEED_VALUE, so getPlaybackSpeed falls back to 1.0f.
     * Enabling keeps whatever speed is already stored.
     */
    public void setSavePlaybackSpeed(boolean savePlaybackSpeed) {
        if (!savePlaybackSpeed) {
            this.prefs.edit().remove("PLAYBACK_SPEED_VALUE").apply();
        }
        this.prefs.edit().putBoolean("SAVE_PLAYBACK_SPEED", savePlaybackSpeed).apply();
    }

    public void setDeleteCacheDirOnStart(boolean deleteCacheDirOnStart) {
        this.prefs.edit().putBoolean("DELETE_CACHE_DIR_ON_START", deleteCacheDirOnStart).apply();
    }

    public void setVideoStartMute(boolean muted) {
        this.prefs.edit().putBoolean("VIDEO_START_MUTE", muted).apply();
    }

    public void setSyncPlayProgress(boolean syncPlayProgress) {
        this.prefs.edit().putBoolean("SYNC_PLAY_PROGRESS", syncPlayProgress).apply();
    }

    public boolean isAutoZoomImages() {
        return this.prefs.getBoolean("PREF_AUTO_ZOOM_IMAGES", true);
    }

    public boolean isClearCacheOnExit() {
        return this.prefs.getBoolean("CLEAR_CACHE_ON_EXIT", false);
    }

    public boolean isDeleteCacheDirOnStart() {
        return this.prefs.getBoolean("DELETE_CACHE_DIR_ON_START", true);
    }
}
