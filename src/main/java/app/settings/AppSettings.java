/*
 * Keeps the app's user settings in static fields, read from the private SharedPreferences file
 * "settings". loadPreferences must run first. It opens that file, registers a change listener and
 * fills every field, using a default for each missing or unreadable value. After that, the
 * listener refreshes only the field whose key changed. Some cases also pass the new value to
 * SearchOptionsHolder or DataSessionManager. Filter and exception lists are stored as JSON array
 * text. The instance methods read through store(), so they also work when loadPreferences has not
 * run.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.censor.ThresholdGate;

import app.presenter.SubmissionLayouts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cache.DataSessionManager;

import o.o.joey.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;


import org.apache.commons.lang3.StringUtils;

import app.util5.GridLayoutHelper;

import app.search.SearchOptionsHolder;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class AppSettings {
    /**
     * Null until loadPreferences assigns it. The listener and every load helper use it directly,
     * so they need loadPreferences to have run; store() is the only path that copes with null.
     */
    public static SharedPreferences prefs;
    public static SubmissionLayouts.LayoutStyle cardViewType;
    public static SubmissionLayouts.ImageStyle imageStyle;
    public static boolean showTabLayout, bottomNav;
    /**
     * Each flag mirrors one stored key. Its default is written both in loadPreferences and in that
     * key's listener case, so a default change must be made in both places or the value will
     * differ between start-up and a later change.
     */
    public static boolean shortCommentCount, authorInInfo, domainInInfo, firstParaSelftext, swapCommentClick,
            collapseCompletely, hideChildComment, shortScore, postFilterNotification,
            postSaveAsAction, commentActionAlwaysShow, scrollToNewLiveUpdate, openPostLinkInReader,
            ttsEnabled, streamVideo, removeOfficialNotification, mailNotifSound, mailNotifVibrate, amaVolumeNav,
            albumVolumeNav, commentVolumeNav, galleryVolumeNav, showNsfwPreview, blurNsfwPreview, showDomainInPreview,
            defaultExitConfirmation, submissionTitleAbove, hideAsAction, showLargeThumbnail, rightThumbnail, showCommentNavigator,
            clearSubFinder, pushNotifications, immersiveMode;
    /**
     * There is no listener case for "soundEnabled", so a stored change reaches this field only on
     * the next loadPreferences; the same holds for preloadEnabled.
     */
    public static boolean soundEnabled;
    /**
     * mailCheckInterval holds 15 only until loadPreferences reads "mailCheckInterval", whose
     * default is 30. daltaDorInterval is read from "PREF_COMMENT_STREAM_INTERVAL", default 10.
     */
    public static int landscapeColumnCount, portraitColumnCount, mailCheckInterval = 15, daltaDorInterval;
    public static boolean storeHistory, storeNsfwHistory, storeHistoryOnScroll, storeHistoryOnPeek;
    public static boolean preloadEnabled;
    public static Sorting defaultPostSort;
    public static TimePeriod defaultPostTime;
    /**
     * Stored under "defaultBBCSort" and "defaultBBCTime". A change to either key is also pushed
     * into SearchOptionsHolder by the listener.
     */
    public static SearchSort defaultBbcSort;
    public static TimePeriod defaultBbcTime;
    /**
     * Defaults are 0.2 for minDragToClose and 1 for both text-to-speech values.
     */
    public static float minDragToClose, ttsSpeed, ttsPitch;
    /**
     * Each list is replaced with a new ArrayList on every load or change, never cleared in place,
     * so code holding an older reference keeps the old contents.
     */
    public static List<String> domainExceptionList, userFilterList, domainFilterList, subredditFilterList, keywordFilterList;

    /**
     * A static field holds this listener strongly, which matters because SharedPreferences keeps
     * its registered listeners only weakly. It rereads the changed key from prefs, the same file
     * it is registered on.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A key with no case here, such as "soundEnabled", is ignored, and its field keeps the
            // value from start-up.
            switch (key) {
                case "AMAVolumeNav":
                    amaVolumeNav = prefs.getBoolean("AMAVolumeNav", true);
                    break;
                case "AlbumVolumeNav":
                    albumVolumeNav = prefs.getBoolean("AlbumVolumeNav", true);
                    break;
                case "PREF_COMMENT_VOLUME_NAV":
                    commentVolumeNav = prefs.getBoolean("PREF_COMMENT_VOLUME_NAV", false);
                    break;
                case "PREF_GALLARY_VOLUME_NAV":
                    galleryVolumeNav = prefs.getBoolean("PREF_GALLARY_VOLUME_NAV", false);
                    break;
                case "authorInInfo":
                    authorInInfo = prefs.getBoolean("authorInInfo", true);
                    break;
                case "domainInInfo":
                    domainInInfo = prefs.getBoolean("domainInInfo", true);
                    break;
                case "firstParaSelftext":
                    firstParaSelftext = prefs.getBoolean("firstParaSelftext", false);
                    break;
                case "collapseCompletely":
                    collapseCompletely = prefs.getBoolean("collapseCompletely", false);
                    break;
                case "hideChildComment":
                    hideChildComment = prefs.getBoolean("hideChildComment", false);
                    break;
                case "swapCommentClick":
                    swapCommentClick = prefs.getBoolean("swapCommentClick", false);
                    break;
                case "postSaveAsAction":
                    postSaveAsAction = prefs.getBoolean("postSaveAsAction", false);
                    break;
                // The private flag is read only through isNsfwPostsAllowed and isShowNsfwPosts.
                case "showNSFWPosts":
                    showNsfwPosts = prefs.getBoolean("showNSFWPosts", false);
                    break;
                case "PREF_SHORT_COMMENT_COUNT":
                    shortCommentCount = prefs.getBoolean("PREF_SHORT_COMMENT_COUNT", true);
                    break;
                case "PREF_SHORT_SCORE":
                    shortScore = prefs.getBoolean("PREF_SHORT_SCORE", true);
                    break;
                case "PREF_COMMENT_ACTION_ALWAYS_SHOW":
                    commentActionAlwaysShow = prefs.getBoolean("PREF_COMMENT_ACTION_ALWAYS_SHOW", false);
                    break;
                case "PREF_STORE_HISTORY_ON_SCROLL":
                    storeHistoryOnScroll = prefs.getBoolean("PREF_STORE_HISTORY_ON_SCROLL", false);
                    break;
                case "PREF_STORE_HISTORY_ON_PEEK":
                    storeHistoryOnPeek = prefs.getBoolean("PREF_STORE_HISTORY_ON_PEEK", false);
                    break;
                case "PREF_HIDE_AS_ACTION":
                    hideAsAction = prefs.getBoolean("PREF_HIDE_AS_ACTION", false);
                    break;
                case "PREF_OPEN_POST_LINK_IN_READER":
                    openPostLinkInReader = prefs.getBoolean("PREF_OPEN_POST_LINK_IN_READER", false);
                    break;
                case "PREF_SHOW_COMMENT_NAVIGATOR":
                    showCommentNavigator = prefs.getBoolean("PREF_SHOW_COMMENT_NAVIGATOR", true);
                    break;
                case "PREF_SHOW_TAB_LAYOUT":
                    showTabLayout = prefs.getBoolean("PREF_SHOW_TAB_LAYOUT", true);
                    break;
                case "PREF_TTS_ENABLE":
                    ttsEnabled = prefs.getBoolean("PREF_TTS_ENABLE", true);
                    break;
                case "PREF_STREAM_VIDEO":
                    streamVideo = prefs.getBoolean("PREF_STREAM_VIDEO", true);
                    break;
                case "showLargeThubmnail":
                    showLargeThumbnail = prefs.getBoolean("showLargeThubmnail", false);
                    break;
                case "RightThumbnail":
                    rightThumbnail = prefs.getBoolean("RightThumbnail", true);
                    break;
                case "PREF_SCROLL_TO_NEW_LIVE_UPDATE":
                    scrollToNewLiveUpdate = prefs.getBoolean("PREF_SCROLL_TO_NEW_LIVE_UPDATE", true);
                    break;
                // The key name and the field name differ; the default of 10 matches
                // loadPreferences.
                case "PREF_COMMENT_STREAM_INTERVAL":
                    daltaDorInterval = prefs.getInt("PREF_COMMENT_STREAM_INTERVAL", 10);
                    break;
                case "PREF_SUBMISSION_TITLE_ABOVE":
                    submissionTitleAbove = prefs.getBoolean("PREF_SUBMISSION_TITLE_ABOVE", false);
                    break;
                case "PREF_SHOW_DOMAIN_IN_PREVIEW":
                    showDomainInPreview = prefs.getBoolean("PREF_SHOW_DOMAIN_IN_PREVIEW", false);
                    break;
                case "PREF_MIN_DRAG_TO_CLOSE":
                    minDragToClose = prefs.getFloat("PREF_MIN_DRAG_TO_CLOSE", 0.2f);
                    break;
                case "PREF_TTS_SPEED":
                    ttsSpeed = prefs.getFloat("PREF_TTS_SPEED", 1f);
                    break;
                case "PREF_TTS_PITCH":
                    ttsPitch = prefs.getFloat("PREF_TTS_PITCH", 1f);
                    break;
                case "PREF_SHOW_NSFW_PREVIEW":
                    showNsfwPreview = prefs.getBoolean("PREF_SHOW_NSFW_PREVIEW", false);
                    break;
                case "PREF_BLUR_NSFW_PREVIEW":
                    blurNsfwPreview = prefs.getBoolean("PREF_BLUR_NSFW_PREVIEW", true);
                    break;
                // These delegating cases reach the same load methods that loadPreferences calls,
                // so each of those keys is read in one place only.
                case "PREF_REMOVE_OFFICIAL_NOTIFICATION":
                    onRemoveOfficialNotificationChanged();
                    break;
                // Here a missing key reads as true, while loadPreferences uses ThresholdGate's
                // result as the default for the same key.
                case "PREF_POST_FILTER_NOTIFICATION":
                    postFilterNotification = prefs.getBoolean("PREF_POST_FILTER_NOTIFICATION", true);
                    break;
                case "mailNotifSound":
                    mailNotifSound = prefs.getBoolean("mailNotifSound", true);
                    break;
                case "mailNotifVibrate":
                    mailNotifVibrate = prefs.getBoolean("mailNotifVibrate", false);
                    break;
                // Default 30, matching loadPreferences, not the field's initial 15.
                case "mailCheckInterval":
                    mailCheckInterval = prefs.getInt("mailCheckInterval", 30);
                    break;
                case "PREF_CLEAR_SUB_FINDER":
                    onClearSubFinderChanged();
                    break;
                case "PREF_PUSH_NOTIFICATIONS":
                    onPushNotificationsChanged();
                    break;
                case "storeHistory":
                    storeHistory = prefs.getBoolean("storeHistory", true);
                    break;
                case "storeNSFWHistory":
                    storeNsfwHistory = prefs.getBoolean("storeNSFWHistory", true);
                    break;
                // "dhenchu" is the getString default and serves only as a marker for a missing
                // key, which leaves the list empty. Stored text ["a","b"] gives [a, b]. Text that
                // is not a JSON array is caught, and the list stays empty.
                case "PREF_USER_FILTER_LIST":
                    userFilterList = new ArrayList<>();
                    String userFilterArray = prefs.getString("PREF_USER_FILTER_LIST", "dhenchu");
                    if (!StringUtils.equals(userFilterArray, "dhenchu")) {
                        try {
                            JSONArray array = new JSONArray(userFilterArray);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String s = array.getString(i);
                                    userFilterList.add(s);
                                }
                            }
                        } catch (JSONException ignored) {
                            //couldn't parse stored preferences
                        }
                    }
                    break;
                // The same parse rules as the user list: a missing key or unparsable text gives an
                // empty list.
                case "PREF_SUBREDDIT_FILTER_LIST":
                    subredditFilterList = new ArrayList<>();
                    String subredditFilterArray = prefs.getString("PREF_SUBREDDIT_FILTER_LIST", "dhenchu");
                    if (!StringUtils.equals(subredditFilterArray, "dhenchu")) {
                        try {
                            JSONArray array = new JSONArray(subredditFilterArray);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String s = array.getString(i);
                                    subredditFilterList.add(s);
                                }
                            }
                        } catch (JSONException ignored) {
                            //couldn't parse the stored preferences
                        }
                    }
                    break;
                // The same parse rules as the other filter lists: a missing key or unparsable text
                // gives an empty list.
                case "PREF_DOMAIN_FILTER_LIST":
                    domainFilterList = new ArrayList<>();
                    String domainFilterArray = prefs.getString("PREF_DOMAIN_FILTER_LIST", "dhenchu");
                    if (!StringUtils.equals(domainFilterArray, "dhenchu")) {
                        try {
                            JSONArray array = new JSONArray(domainFilterArray);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String s = array.getString(i);
                                    domainFilterList.add(s);
                                }
                            }
                        } catch (JSONException ignored) {
                            //couldn't parse stored preferences
                        }
                    }
                    break;
                // Parsed like the other filter lists; the variable name is a leftover, since it
                // holds the stored text.
                case "PREF_KEYWORD_FILTER_LIST":
                    keywordFilterList = new ArrayList<>();
                    String defaultKeywordValue = prefs.getString("PREF_KEYWORD_FILTER_LIST", "dhenchu");
                    if (!StringUtils.equals(defaultKeywordValue, "dhenchu")) {
                        try {
                            JSONArray array = new JSONArray(defaultKeywordValue);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String s = array.getString(i);
                                    keywordFilterList.add(s);
                                }
                            }
                        } catch (JSONException ignored) {
                            //couldn't parse stored preferences
                        }
                    }
                    break;
                // Unlike the filter lists, a missing key or unparsable text does not leave this
                // list empty. Both cases fall back to the built-in domains.
                case "PREF_DOMAIN_EXCEPTION_LIST":
                    domainExceptionList = new ArrayList<>();
                    String defaultDomainExceptionValue = prefs.getString("PREF_DOMAIN_EXCEPTION_LIST", "dhenchu");
                    if (StringUtils.equals(defaultDomainExceptionValue, "dhenchu")) {
                        // This replaces domainExceptionList with a fresh list of four domains, so
                        // the empty list created above is dropped.
                        resetDomainExceptions();
                    } else {
                        try {
                            JSONArray array = new JSONArray(defaultDomainExceptionValue);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String s = array.getString(i);
                                    domainExceptionList.add(s);
                                }
                            }
                        } catch (JSONException ignored) {
                            //couldn't parse stored preferences
                            resetDomainExceptions();
                        }
                    }
                    break;
                // A stored name that is not a LayoutStyle constant makes valueOf throw; the card
                // type then falls back to LIST.
                case "PREF_SUBMISSION_CARD_VIEW_TYPE":
                    try {
                        cardViewType = SubmissionLayouts.LayoutStyle.valueOf(prefs.getString("PREF_SUBMISSION_CARD_VIEW_TYPE", SubmissionLayouts.LayoutStyle.LIST.name()));
                    } catch (IllegalArgumentException e) {
                        cardViewType = SubmissionLayouts.LayoutStyle.LIST;
                    }
                    break;
                case "PREF_SUBMISSION_IMAGE_STYLE":
                    onSubmissionImageStyleChanged();
                    break;
                // The finally block forwards the result to SearchOptionsHolder whether the stored
                // name parsed or fell back to NEW.
                case "defaultBBCSort":
                    try {
                        defaultBbcSort = SearchSort.valueOf(prefs.getString("defaultBBCSort", SearchSort.NEW.name()));
                    } catch (IllegalArgumentException e) {
                        defaultBbcSort = SearchSort.valueOf(SearchSort.NEW.name());
                    } finally {
                        SearchOptionsHolder.getInstance().setSort(defaultBbcSort);
                    }
                    break;
                // The same pattern as the sort: an unknown name becomes ALL, and the result is
                // always forwarded to SearchOptionsHolder.
                case "defaultBBCTime":
                    try {
                        defaultBbcTime = TimePeriod.valueOf(prefs.getString("defaultBBCTime", TimePeriod.ALL.name()));
                    } catch (IllegalArgumentException e) {
                        defaultBbcTime = TimePeriod.valueOf(TimePeriod.ALL.name());
                    } finally {
                        SearchOptionsHolder.getInstance().setTimePeriod(defaultBbcTime);
                    }
                    break;
                // An unknown name falls back to HOT. The finally block then always tells
                // DataSessionManager, with a new random UUID generated for every change.
                case "PREF_DEFAULT_POST_SORT":
                    try {
                        defaultPostSort = Sorting.valueOf(prefs.getString("PREF_DEFAULT_POST_SORT", Sorting.HOT.name()));
                    } catch (IllegalArgumentException e) {
                        defaultPostSort = Sorting.HOT;
                    } finally {
                        DataSessionManager.getInstance().notifySort(defaultPostSort, UUID.randomUUID(), true);
                    }
                    break;
                case "PREF_DEFAULT_EXIT_CONFIRMATION":
                    defaultExitConfirmation = prefs.getBoolean("PREF_DEFAULT_EXIT_CONFIRMATION", true);
                    break;
                case "PREF_IMMERSIVE_MODE":
                    onImmersiveModeChanged();
                    break;
                case "PREF_BOTTOM_NAV":
                    onBottomNavChanged();
                    break;
                // An unknown name falls back to ALL, and DataSessionManager is told with a new
                // random UUID each time.
                case "PREF_DEFAULT_POST_TIME":
                    try {
                        defaultPostTime = TimePeriod.valueOf(prefs.getString("PREF_DEFAULT_POST_TIME", TimePeriod.ALL.name()));
                    } catch (IllegalArgumentException e) {
                        defaultPostTime = TimePeriod.ALL;
                    } finally {
                        DataSessionManager.getInstance().notifyTimePeriod(defaultPostTime, UUID.randomUUID());
                    }
                    break;
                // A missing key takes its default from GridLayoutHelper, the same source
                // loadPreferences uses.
                case "PREF_SUBMISSION_COLUMN_COUNT_LANDSCAPE":
                    landscapeColumnCount = prefs.getInt("PREF_SUBMISSION_COLUMN_COUNT_LANDSCAPE", GridLayoutHelper.getDefaultLandscapeColumnCount());
                    break;
                case "PREF_SUBMISSION_COLUMN_COUNT_PORTRAIT":
                    portraitColumnCount = prefs.getInt("PREF_SUBMISSION_COLUMN_COUNT_PORTRAIT", GridLayoutHelper.getDefaultPortraitColumnCount());
                    break;
                // Writing this key makes the listener delete it again, so it never stays stored;
                // loadPreferences also deletes it at every start.
                case "PREF_INDIVIDUAL_SUB_SORT":
                    onIndividualSubSortChanged();
                    break;
            }
        }
    };

    /**
     * These package-level hooks are called from the listener. Each one forwards to the private
     * method that reads or removes its key.
     */
    static void resetDomainExceptions() {
        restoreDefaultDomainExceptions();
    }

    static void onSubmissionImageStyleChanged() {
        loadSubmissionImageStyle();
    }

    static void onClearSubFinderChanged() {
        loadClearSubFinder();
    }

    static void onIndividualSubSortChanged() {
        removeIndividualSubSort();
    }

    static void onRemoveOfficialNotificationChanged() {
        loadRemoveOfficialNotification();
    }

    static void onPushNotificationsChanged() {
        loadPushNotifications();
    }

    static void onImmersiveModeChanged() {
        loadImmersiveMode();
    }

    static void onBottomNavChanged() {
        loadBottomNav();
    }

    /**
     * Each of these private loaders reads one boolean with default false. loadPreferences and the
     * listener both use them.
     */
    private static void loadBottomNav() {
        bottomNav = prefs.getBoolean("PREF_BOTTOM_NAV", false);
    }

    private static void loadClearSubFinder() {
        clearSubFinder = prefs.getBoolean("PREF_CLEAR_SUB_FINDER", false);
    }

    private static void loadImmersiveMode() {
        immersiveMode = prefs.getBoolean("PREF_IMMERSIVE_MODE", false);
    }

    /**
     * apply() removes the key from memory at once and writes the file in the background.
     */
    private static void removeIndividualSubSort() {
        prefs.edit().remove("PREF_INDIVIDUAL_SUB_SORT").apply();
    }

    private static void loadPushNotifications() {
        pushNotifications = prefs.getBoolean("PREF_PUSH_NOTIFICATIONS", false);
    }

    private static void loadRemoveOfficialNotification() {
        removeOfficialNotification = prefs.getBoolean("PREF_REMOVE_OFFICIAL_NOTIFICATION", false);
    }

    /**
     * A missing key or a stored name that is not an ImageStyle constant gives FULL_HEIGHT.
     */
    private static void loadSubmissionImageStyle() {
        try {
            imageStyle = SubmissionLayouts.ImageStyle.valueOf(prefs.getString("PREF_SUBMISSION_IMAGE_STYLE", SubmissionLayouts.ImageStyle.FULL_HEIGHT.name()));
        } catch (IllegalArgumentException e) {
            imageStyle = SubmissionLayouts.ImageStyle.FULL_HEIGHT;
        }
    }

    /**
     * Converts the older "showThumbnail" and "sixteenToNine" booleans into one
     * "PREF_SUBMISSION_IMAGE_STYLE" name. showThumbnail true gives THUMBNAIL. Otherwise
     * sixteenToNine true gives _16_IS_TO_9. If both keys are stored as false, the result is
     * FULL_HEIGHT. If neither is stored, nothing is written. Because the listener is registered
     * first, each write here also makes it reload imageStyle.
     */
    private static void migrateImageStylePreference() {
        // Once the new key exists, migration is skipped, so this runs its full path at most until
        // the first write.
        if (prefs.contains("PREF_SUBMISSION_IMAGE_STYLE")) return;
        // No new pref: migrate from old pref(s)
        if (prefs.getBoolean("showThumbnail", false)) {
            prefs.edit().putString("PREF_SUBMISSION_IMAGE_STYLE", SubmissionLayouts.ImageStyle.THUMBNAIL.name()).apply();
        } else if (prefs.getBoolean("sixteenToNine", false)) {
            prefs.edit().putString("PREF_SUBMISSION_IMAGE_STYLE", SubmissionLayouts.ImageStyle._16_IS_TO_9.name()).apply();
        } else if (prefs.contains("showThumbnail") && prefs.contains("sixteenToNine")) {
            prefs.edit().putString("PREF_SUBMISSION_IMAGE_STYLE", SubmissionLayouts.ImageStyle.FULL_HEIGHT.name()).apply();
        }
        // getting here means we have no pref or we migrated one (remove old pref)
        prefs.edit().remove("showThumbnail").apply();
        prefs.edit().remove("sixteenToNine").apply();
    }

    /**
     * Read through the two NSFW accessors; the listener keeps it current.
     */
    private static boolean showNsfwPosts;
    /**
     * Created by getInstance. It carries no state of its own, since the instance methods read the
     * shared store.
     */
    private static AppSettings instance;

    /**
     * Must run before any static field or helper is used, and needs MyApplication.getInstance() to
     * return a Context already. The listener is registered before values are read, so writes made
     * during loading, such as the migration, already reach it.
     */
    public static void loadPreferences() {
        Context context = MyApplication.getInstance();
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        AppSettings.prefs.registerOnSharedPreferenceChangeListener(AppSettings.preferenceListener);

        portraitColumnCount = prefs.getInt("PREF_SUBMISSION_COLUMN_COUNT_PORTRAIT", GridLayoutHelper.getDefaultPortraitColumnCount());
        landscapeColumnCount = prefs.getInt("PREF_SUBMISSION_COLUMN_COUNT_LANDSCAPE", GridLayoutHelper.getDefaultLandscapeColumnCount());
        showLargeThumbnail = prefs.getBoolean("showLargeThubmnail", false);
        rightThumbnail = prefs.getBoolean("RightThumbnail", true);
        firstParaSelftext = prefs.getBoolean("firstParaSelftext", false);
        authorInInfo = prefs.getBoolean("authorInInfo", true);
        domainInInfo = prefs.getBoolean("domainInInfo", true);
        postSaveAsAction = prefs.getBoolean("postSaveAsAction", false);
        collapseCompletely = prefs.getBoolean("collapseCompletely", false);
        hideChildComment = prefs.getBoolean("hideChildComment", false);
        swapCommentClick = prefs.getBoolean("swapCommentClick", false);
        soundEnabled = prefs.getBoolean("soundEnabled", false);
        mailNotifSound = prefs.getBoolean("mailNotifSound", true);
        mailNotifVibrate = prefs.getBoolean("mailNotifVibrate", false);
        mailCheckInterval = prefs.getInt("mailCheckInterval", 30);
        storeHistory = prefs.getBoolean("storeHistory", true);
        storeNsfwHistory = prefs.getBoolean("storeNSFWHistory", true);
        storeHistoryOnScroll = prefs.getBoolean("PREF_STORE_HISTORY_ON_SCROLL", false);
        storeHistoryOnPeek = prefs.getBoolean("PREF_STORE_HISTORY_ON_PEEK", false);
        preloadEnabled = prefs.getBoolean("PREF_PRELOAD_ENABLED", false);
        defaultExitConfirmation = prefs.getBoolean("PREF_DEFAULT_EXIT_CONFIRMATION", true);
        showCommentNavigator = prefs.getBoolean("PREF_SHOW_COMMENT_NAVIGATOR", true);
        shortCommentCount = prefs.getBoolean("PREF_SHORT_COMMENT_COUNT", true);
        shortScore = prefs.getBoolean("PREF_SHORT_SCORE", true);
        commentActionAlwaysShow = prefs.getBoolean("PREF_COMMENT_ACTION_ALWAYS_SHOW", false);
        submissionTitleAbove = prefs.getBoolean("PREF_SUBMISSION_TITLE_ABOVE", false);
        showDomainInPreview = prefs.getBoolean("PREF_SHOW_DOMAIN_IN_PREVIEW", false);
        minDragToClose = prefs.getFloat("PREF_MIN_DRAG_TO_CLOSE", 0.2f);
        ttsSpeed = prefs.getFloat("PREF_TTS_SPEED", 1f);
        ttsPitch = prefs.getFloat("PREF_TTS_PITCH", 1.0f);
        streamVideo = prefs.getBoolean("PREF_STREAM_VIDEO", true);
        ttsEnabled = prefs.getBoolean("PREF_TTS_ENABLE", true);
        scrollToNewLiveUpdate = prefs.getBoolean("PREF_SCROLL_TO_NEW_LIVE_UPDATE", true);
        openPostLinkInReader = prefs.getBoolean("PREF_OPEN_POST_LINK_IN_READER", false);
        daltaDorInterval = prefs.getInt("PREF_COMMENT_STREAM_INTERVAL", 10);
        showTabLayout = prefs.getBoolean("PREF_SHOW_TAB_LAYOUT", true);
        hideAsAction = prefs.getBoolean("PREF_HIDE_AS_ACTION", false);
        // When the key is missing, the default is ThresholdGate's current result rather than a
        // fixed value.
        postFilterNotification = prefs.getBoolean("PREF_POST_FILTER_NOTIFICATION", ThresholdGate.getInstance().isThresholdReached());
        loadRemoveOfficialNotification();
        loadClearSubFinder();
        // Deletes any stored individual sub sort at every start; it does not read it.
        removeIndividualSubSort();
        loadPushNotifications();
        loadImmersiveMode();
        loadBottomNav();
        // Each enum setting is read by name with valueOf. An unknown or renamed constant throws
        // IllegalArgumentException, and the field then falls back to the default shown.
        try {
            defaultBbcSort = SearchSort.valueOf(prefs.getString("defaultBBCSort", SearchSort.NEW.name()));
        } catch (IllegalArgumentException e) {
            defaultBbcSort = SearchSort.valueOf(SearchSort.NEW.name());
        }

        try {
            cardViewType = SubmissionLayouts.LayoutStyle.valueOf(prefs.getString("PREF_SUBMISSION_CARD_VIEW_TYPE", SubmissionLayouts.LayoutStyle.LIST.name()));
        } catch (IllegalArgumentException e) {
            cardViewType = SubmissionLayouts.LayoutStyle.LIST;
        }
        // Must come before loadSubmissionImageStyle so that a value converted from the old keys is
        // the one read.
        migrateImageStylePreference();
        loadSubmissionImageStyle();
        try {
            defaultBbcTime = TimePeriod.valueOf(prefs.getString("defaultBBCTime", TimePeriod.ALL.name()));
        } catch (IllegalArgumentException e) {
            defaultBbcTime = TimePeriod.valueOf(TimePeriod.ALL.name());
        }

        amaVolumeNav = prefs.getBoolean("AMAVolumeNav", true);
        albumVolumeNav = prefs.getBoolean("AlbumVolumeNav", true);
        commentVolumeNav = prefs.getBoolean("PREF_COMMENT_VOLUME_NAV", false);
        galleryVolumeNav = prefs.getBoolean("PREF_GALLARY_VOLUME_NAV", false);
        showNsfwPosts = prefs.getBoolean("showNSFWPosts", false);
        showNsfwPreview = prefs.getBoolean("PREF_SHOW_NSFW_PREVIEW", false);
        blurNsfwPreview = prefs.getBoolean("PREF_BLUR_NSFW_PREVIEW", true);
        try {
            defaultPostSort = Sorting.valueOf(prefs.getString("PREF_DEFAULT_POST_SORT", Sorting.HOT.name()));
        } catch (IllegalArgumentException e) {
            defaultPostSort = Sorting.HOT;
        }

        try {
            defaultPostTime = TimePeriod.valueOf(prefs.getString("PREF_DEFAULT_POST_TIME", TimePeriod.ALL.name()));
        } catch (IllegalArgumentException e) {
            defaultPostTime = TimePeriod.ALL;
        }
        // Shared by all the list parses below; each parse overwrites it.
        JSONArray array;
        // The domain exceptions get the built-in list when the key is missing or unparsable, the
        // same rule as in the listener.
        domainExceptionList = new ArrayList<>();
        String defaultDomainExceptionValue = prefs.getString("PREF_DOMAIN_EXCEPTION_LIST", "dhenchu");
        if (StringUtils.equals(defaultDomainExceptionValue, "dhenchu")) {
            restoreDefaultDomainExceptions();
        } else {
            try {
                array = new JSONArray(defaultDomainExceptionValue);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String s = array.getString(i);
                        domainExceptionList.add(s);
                    }
                }
            } catch (JSONException ignored) {
                //couldn't parse stored preferences
                restoreDefaultDomainExceptions();
            }
        }

        // The filter lists below stay empty when their key is missing or the text is not a JSON
        // array.
        subredditFilterList = new ArrayList<>();
        String subredditFilterArray = prefs.getString("PREF_SUBREDDIT_FILTER_LIST", "dhenchu");
        if (!StringUtils.equals(subredditFilterArray, "dhenchu")) {
            try {
                array = new JSONArray(subredditFilterArray);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String s = array.getString(i);
                        subredditFilterList.add(s);
                    }
                }
            } catch (JSONException ignored) {
                //couldn't parse the stored preferences
            }
        }

        userFilterList = new ArrayList<>();
        String userFilterArray = prefs.getString("PREF_USER_FILTER_LIST", "dhenchu");
        if (!StringUtils.equals(userFilterArray, "dhenchu")) {
            try {
                array = new JSONArray(userFilterArray);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String s = array.getString(i);
                        userFilterList.add(s);
                    }
                }
            } catch (JSONException ignored) {
                //couldn't parse stored preferences
            }
        }

        domainFilterList = new ArrayList<>();
        String domainFilterArray = prefs.getString("PREF_DOMAIN_FILTER_LIST", "dhenchu");
        if (!StringUtils.equals(domainFilterArray, "dhenchu")) {
            try {
                array = new JSONArray(domainFilterArray);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String s = array.getString(i);
                        domainFilterList.add(s);
                    }
                }
            } catch (JSONException ignored) {
                //couldn't parse stored preferences
            }
        }

        keywordFilterList = new ArrayList<>();
        String defaultKeywordValue = prefs.getString("PREF_KEYWORD_FILTER_LIST", "dhenchu");
        if (!StringUtils.equals(defaultKeywordValue, "dhenchu")) {
            try {
                array = new JSONArray(defaultKeywordValue);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String s = array.getString(i);
                        keywordFilterList.add(s);
                    }
                }
            } catch (JSONException ignored) {
                //couldn't parse stored preferences
            }
        }
    }

    /**
     * Replaces the list with the four built-in domains. It is used at start-up and from the
     * listener whenever no usable stored list exists; it does not write them back to prefs.
     */
    private static void restoreDefaultDomainExceptions() {
        domainExceptionList = new ArrayList<>();
        domainExceptionList.add("play.google.com");
        domainExceptionList.add("maps.google.com");
        domainExceptionList.add("spotify.com");
        domainExceptionList.add("youtube.com");
    }

    /**
     * True only when both the stored flag and ThresholdGate agree. For example, showNsfwPosts true
     * with the threshold not reached gives false.
     */
    public static boolean isNsfwPostsAllowed() {
        return showNsfwPosts && ThresholdGate.getInstance().isThresholdReached();
    }

    /**
     * Returns the stored flag alone, without the ThresholdGate check.
     */
    public static boolean isShowNsfwPosts() {
        return showNsfwPosts;
    }

    /**
     * Lazily creates the single instance. synchronized keeps two first callers on separate threads
     * from each getting their own object.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Set when the app data is to be cleared on the next start.
     */
    public boolean shouldClearData() {
        // Read through store(), so it works before loadPreferences; default false.
        return store().getBoolean("CLEAR_APP_DATA", false);
    }

    /**
     * When off, posts are submitted with the resubmit flag, so a link already posted may be posted again.
     */
    public boolean isSubmitOptionEnabled() {
        // Defaults to true when the key was never stored.
        return store().getBoolean("PREF_SUBMIT_OPTION", true);
    }

    /**
     * Whether the app bar gives way to the keyboard in landscape too, as it always does in portrait.
     */
    public boolean shouldHideToolbarInLandscape() {
        // Defaults to true when the key was never stored.
        return store().getBoolean("PREF_HIDE_TOOLBAR_LANDSCAPE", true);
    }

    /**
     * apply() updates memory at once, so shouldClearData sees the new value straight away, while
     * the file is written in the background.
     */
    public void setClearData(boolean clearData) {
        store().edit().putBoolean("CLEAR_APP_DATA", clearData).apply();
    }

    private static SharedPreferences store() {
        // Falls back to opening the same file name and mode that loadPreferences uses, so both
        // paths see the same stored values.
        return prefs != null ? prefs : MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
