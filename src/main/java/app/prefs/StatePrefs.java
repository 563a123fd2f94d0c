/*
 * Keeps app state counters, timestamps and one-off flags in the private "state_preferences" file,
 * behind a singleton that getInstance creates lazily. Constructing the instance also deletes three
 * keys from that file, so those keys do not outlive the first getInstance call of a process.
 * Beyond plain getter and setter pairs, it keeps a bounded set of FACD timestamps through
 * SetPrefsStore, alongside the latest single value. It also posts an AlbumDescChangedEvent on the
 * default EventBus when the album description toggle changes, and takes the markdown editor's
 * default from RemoteConfig.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;
import org.greenrobot.eventbus.EventBus;
import app.holder.AlbumDescChangedEvent;
import app.util5.BoundedTreeSet;
import app.util5.RemoteConfig;
import app.util5.SetPrefsStore;

public class StatePrefs {
    private static StatePrefs instance;
    private SharedPreferences prefs;

    private StatePrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("state_preferences", Context.MODE_PRIVATE);
        // Cleanup runs on construction; since getInstance caches the instance, this happens once
        // per process.
        clearObsoletePrefs();
    }

    public static StatePrefs getInstance() {
        if (instance == null) {
            instance = new StatePrefs();
        }
        return instance;
    }

    /**
     * The keys are removed whether or not they exist. The launch-dialog counter and LRCSFT keys
     * share names with keys EphemeralPrefs uses, but that class keeps them in its own
     * "ephemeral_prefs" file, so only the copies in state_preferences are cleared here.
     */
    private void clearObsoletePrefs() {
        prefs.edit().remove("NUMBER_OF_TIMES_PREPARING_FOR_INITIAL_LAUNCH_DIALOG_HAS_BEEN_SHOWN").apply();
        prefs.edit().remove("LRCSFT").apply();
        prefs.edit().remove("CARAAU").apply();
    }

    public void setDnsabajv(int version) {
        this.prefs.edit().putInt("DNSABAJV", version).apply();
    }

    public void setDontShowExplainerDialogForVideoAd(boolean set) {
        this.prefs.edit().putBoolean("DONT_SHOW_EXPLAINER_DIALOG_FOR_VIDEO_AD", set).apply();
    }

    /**
     * Writes both LFACD, the latest value read by getLfacd, and adds the timestamp to the FACDS
     * set, so the two stay in step through this setter. Calling addFacd alone updates only the
     * set.
     */
    public void setFacdTimestamp(long timestamp) {
        this.prefs.edit().putLong("LFACD", timestamp).apply();
        addFacd(timestamp);
    }

    public void setFancyEditorWorkingOkay(boolean working) {
        this.prefs.edit().putBoolean("FANCY_EDITOR_WORKING_OKAY", working).apply();
    }

    public void setFrontpageSortInit(boolean alternate) {
        this.prefs.edit().putBoolean("PREF_FRONTPAGE_SORT_INIT", alternate).apply();
    }

    public void setAdFreeUser(boolean adFreeUser) {
        this.prefs.edit().putBoolean("AD_FREE_USER", true).apply();
    }

    public void setCrashlyticsEnabled(boolean crashlyticsEnabled) {
        this.prefs.edit().putBoolean("IS_CRASHLYTICS_ENABLED", false).apply();
    }

    public void setFirebaseAnalyticsEnabled(boolean firebaseAnalyticsEnabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        int i = 1 ^ 0;
        editor.putBoolean("IS_FIREBASE_ANALYTICS_ENABLED", false).apply();
    }

    public void setLabd(long timestamp) {
        this.prefs.edit().putLong("LABD", timestamp).apply();
    }

    public void setLdcfs(long timestamp) {
        this.prefs.edit().putLong("LDCFS", timestamp).apply();
    }

    public void setLsut(long time) {
        this.prefs.edit().putLong("LSUT", time).apply();
    }

    public void setLtiefsadfpdfpsc(long time) {
        this.prefs.edit().putLong("LTIEFSADFPDFPSC", time).apply();
    }

    public void setLslu(int value) {
        this.prefs.edit().putInt("LSLU", value).apply();
    }

    public void setMarkdownEditor(boolean enabled) {
        this.prefs.edit().putBoolean("PREF_MARKDOWN_EDITOR", enabled).apply();
    }

    public void setNocdwab(int nocdwab) {
        this.prefs.edit().putInt("NOCDWAB", nocdwab).apply();
    }

    public void setNodwab(int nodwab) {
        this.prefs.edit().putInt("NODWAB", nodwab).apply();
    }

    public void setNuoacff(int count) {
        this.prefs.edit().putInt("NUOACFF", count).apply();
    }

    public void setNotmfefpdhbs(int number) {
        this.prefs.edit().putInt("NOTMFEFPDHBS", number).apply();
    }

    public void setShareTitleWithLink(boolean shareTitleWithLink) {
        this.prefs.edit().putBoolean("PREF_SHARE_TITLE_WITH_LINK", shareTitleWithLink).apply();
    }

    /**
     * The event is posted after apply() has already updated the in-memory map, so subscribers that
     * call isShowAlbumDesc see the new value.
     */
    public void setShowAlbumDesc(boolean showAlbumDesc) {
        this.prefs.edit().putBoolean("PREF_SHOW_ALBUM_DESC", showAlbumDesc).apply();
        EventBus.getDefault().post(new AlbumDescChangedEvent());
    }

    public void setLeftDrawerSubIcon(boolean showLeftDrawerSubIcon) {
        this.prefs.edit().putBoolean("LEFT_DRAWER_SUB_ICON", showLeftDrawerSubIcon).apply();
    }

    public void setLtiefsadfpdfpscfwemws(long time) {
        this.prefs.edit().putLong("LTIEFSADFPDFPSCFWEMWS", time).apply();
    }

    public void setThemesMigratedV1(boolean themesMigratedV1) {
        this.prefs.edit().putBoolean("ARE_THEMES_MIGRATED_V1", themesMigratedV1).apply();
    }

    public void setWaas(boolean b) {
        this.prefs.edit().putBoolean("WAAS", b).apply();
    }

    public void setClearedSpecialPrefOfGuest(boolean clearedSpecialPrefOfGuest) {
        this.prefs.edit().putBoolean("CLEARED_SPECIAL_PREF_OF_GUEST", clearedSpecialPrefOfGuest).apply();
    }

    /**
     * The int version code is widened and stored as a long, and it is read back with getLong.
     * Reading this key with getInt would throw ClassCastException.
     */
    public void setLastCacheClearedVersionCode(int versionCode) {
        this.prefs.edit().putLong("LAST_CACHE_CLEARED_VERSION_CODE", (long) versionCode).apply();
    }

    public void setAadbnstu(boolean aadbnstu) {
        this.prefs.edit().putBoolean("AADBNSTU", aadbnstu).apply();
    }

    public void setWasInternalCacheUsed(boolean internalCacheUsed) {
        this.prefs.edit().putBoolean("WAS_INTERNAL_CACHE_USED", internalCacheUsed).apply();
    }

    public boolean isThemesMigratedV1() {
        return this.prefs.getBoolean("ARE_THEMES_MIGRATED_V1", false);
    }

    public boolean isDontShowExplainerDialogForVideoAd() {
        return this.prefs.getBoolean("DONT_SHOW_EXPLAINER_DIALOG_FOR_VIDEO_AD", false);
    }

    public boolean isClearedSpecialPrefOfGuest() {
        return this.prefs.getBoolean("CLEARED_SPECIAL_PREF_OF_GUEST", false);
    }

    public boolean isShareTitleWithLink() {
        return this.prefs.getBoolean("PREF_SHARE_TITLE_WITH_LINK", false);
    }

    /**
     * Returns -1 when never set, which keeps "no version recorded" apart from a stored 0.
     */
    public int getDnsabajv() {
        return this.prefs.getInt("DNSABAJV", -1);
    }

    public boolean isShowAlbumDesc() {
        return this.prefs.getBoolean("PREF_SHOW_ALBUM_DESC", true);
    }

    /**
     * Builds a new BoundedTreeSet, constructed with 10, on each call and fills it from the stored
     * FACDS set. Changes to the returned set are not persisted unless it is saved back through
     * SetPrefsStore, as addFacd does.
     */
    public BoundedTreeSet<Long> getFacdSet() {
        BoundedTreeSet<Long> boundedTreeSet = new BoundedTreeSet<>(10);
        boundedTreeSet.addAll(SetPrefsStore.getSet(prefs, "FACDS", Long.class));
        return boundedTreeSet;
    }

    public boolean isLeftDrawerSubIcon() {
        return this.prefs.getBoolean("LEFT_DRAWER_SUB_ICON", true);
    }

    /**
     * Read-modify-write of the whole set: the set is loaded, the value is added, and the full set
     * is saved again under FACDS.
     */
    public void addFacd(long facd) {
        BoundedTreeSet<Long> facdSet = getFacdSet();
        facdSet.add(facd);
        SetPrefsStore.saveSet(prefs, "FACDS", facdSet);
    }

    public long getLabd() {
        return this.prefs.getLong("LABD", 0);
    }

    public boolean isWaas() {
        return this.prefs.getBoolean("WAAS", false);
    }

    public long getLdcfs() {
        return this.prefs.getLong("LDCFS", 0);
    }

    public boolean isWasInternalCacheUsed() {
        return this.prefs.getBoolean("WAS_INTERNAL_CACHE_USED", false);
    }

    /**
     * Returns 0 when no timestamp has been recorded through setFacdTimestamp.
     */
    public long getLfacd() {
        return this.prefs.getLong("LFACD", 0);
    }

    public long getLsut() {
        return this.prefs.getLong("LSUT", 0);
    }

    public long getLtiefsadfpdfpsc() {
        return this.prefs.getLong("LTIEFSADFPDFPSC", 0);
    }

    public int getLslu() {
        return this.prefs.getInt("LSLU", 0);
    }

    public int getNocdwab() {
        return this.prefs.getInt("NOCDWAB", 0);
    }

    public int getNodwab() {
        return this.prefs.getInt("NODWAB", 0);
    }

    public int getNuoacff() {
        return this.prefs.getInt("NUOACFF", 0);
    }

    public int getNotmfefpdhbs() {
        return this.prefs.getInt("NOTMFEFPDHBS", 0);
    }

    public long getLtiefsadfpdfpscfwemws() {
        return this.prefs.getLong("LTIEFSADFPDFPSCFWEMWS", 0);
    }

    public long getLastCacheClearedVersionCode() {
        return this.prefs.getLong("LAST_CACHE_CLEARED_VERSION_CODE", 0);
    }

    public boolean isAadbnstu() {
        return this.prefs.getBoolean("AADBNSTU", false);
    }

    public boolean isFrontpageSortInit() {
        return this.prefs.getBoolean("PREF_FRONTPAGE_SORT_INIT", false);
    }

    public boolean isAdFreeUser() {
        this.prefs.getBoolean("AD_FREE_USER", false);
        return false;
    }

    public boolean isCrashlyticsEnabled() {
        this.prefs.getBoolean("IS_CRASHLYTICS_ENABLED", true);
        return false;
    }

    public boolean isFancyEditorWorkingOkay() {
        return this.prefs.getBoolean("FANCY_EDITOR_WORKING_OKAY", true);
    }

    public boolean isFirebaseAnalyticsEnabled() {
        this.prefs.getBoolean("IS_FIREBASE_ANALYTICS_ENABLED", true);
        return false;
    }

    /**
     * The default comes from RemoteConfig.isImep() while the user has stored no choice. Once
     * setMarkdownEditor writes a value, the remote setting no longer affects the result.
     */
    public boolean isMarkdownEditor() {
        return this.prefs.getBoolean("PREF_MARKDOWN_EDITOR", RemoteConfig.getInstance().isImep());
    }
}
