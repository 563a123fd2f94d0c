/*
 * Singleton that keeps theme choices and custom themes in a private SharedPreferences file, with
 * the whole theme list stored as one Jackson JSON string that getThemeList parses afresh on every
 * call. Construction runs two one-time migrations that merge built-in theme arrays into the stored
 * list. Reads go through getCurrentTheme, which picks the alternate or main theme by auto-theme
 * mode and time or night mode, and then through getThemeByName, which falls back to a default.
 * Most setters, deleteTheme and saves of the current theme call notifyThemeChanged, which clears
 * the two ResolvedTheme caches and calls the weakly held listeners.
 */
package theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.errors.AuthException;
import app.errors.CodedException;
import app.errors.NotFoundException;
import app.errors.ServerException;
import app.holder.BodyHolder;
import app.lock.ScreenLockManager;
import app.prefs.StatePrefs;
import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.CrashLog;
import app.util5.UiHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class ThemeManager
{
    /**
     * Created on the first getInstance call; being static, the constructor and with it both
     * migrations run once per process.
     */
    private static ThemeManager instance = null;
    /**
     * Holds this class's theme settings and the JSON theme list under PREF_EXTRA_THEME_LIST;
     * opened once in the constructor.
     */
    private SharedPreferences prefs;
    /**
     * Static count of addListener calls; pruneListeners sweeps cleared references only when it
     * reaches a multiple of 10.
     */
    private static int cleanupCounter = 0;

    public interface ThemeListener
    {
        void onThemeChanged(boolean themeChanged);
    }

    /**
     * Listeners are held through WeakReference so registering does not keep them reachable;
     * cleared entries stay in the list until pruneListeners removes them, and notifyThemeChanged
     * skips them.
     */
    List<WeakReference<ThemeListener>> listeners = new ArrayList<>();

    /**
     * Lazily built by getTheme and getAltTheme from the names stored in prefs; notifyThemeChanged
     * nulls both so the next read picks up new settings or edited themes.
     */
    ResolvedTheme cachedTheme;
    ResolvedTheme cachedAltTheme;

    /**
     * Synchronizing on the class makes concurrent first calls share one instance, and because the
     * constructor runs inside the lock its migrations finish before any caller gets the manager.
     */
    public static ThemeManager getInstance()
    {
        synchronized (ThemeManager.class)
        {
            if (instance == null)
            {
                instance = new ThemeManager();
            }
            return instance;
        }
    }

    /**
     * The V1 pass runs first and brings a stored list up to ThemeArray; the V2 pass then adds
     * ThemeArray1 themes on dynamic-color devices. Both catch every Throwable, so construction
     * does not fail because of them.
     */
    private ThemeManager()
    {
        prefs = MyApplication.getInstance().getSharedPreferences("THEME_PREFS",  Context.MODE_PRIVATE);
        migrateOldThemes();
        migrateThemes();
    }

    /**
     * Runs until StatePrefs records V1 as done. For each theme in ThemeArray plus the code
     * default, it writes the new version when the name was not in oldThemes, or when it was and
     * the stored copy is missing or still equals the old built-in; a stored copy that differs is
     * kept. With no stored list there is nothing to merge, so it only sets the flag.
     */
    private void migrateOldThemes()
    {
        try
        {
            if (StatePrefs.getInstance().isThemesMigratedV1())
            {
                return;
            }

            ThemeList existingThemes = null;

            try
            {
                String tmp = prefs.getString("PREF_EXTRA_THEME_LIST", "");
                ObjectMapper mapper = new ObjectMapper();
                existingThemes = mapper.readValue(tmp, ThemeList.class);
            }
            catch (Exception e) {}

            if (existingThemes == null || existingThemes.getThemes() == null || existingThemes.getThemes().isEmpty())
            {
                StatePrefs.getInstance().setThemesMigratedV1(true);
                return;
            }

            List<ThemeConfig> oldBuiltInThemes = new ArrayList<>(ThemeUtils.loadThemesFromArray(R.array.oldThemes));
            List<ThemeConfig> builtInThemes = new ArrayList<>(ThemeUtils.loadThemesFromArray(R.array.ThemeArray));
            // Adding the code default makes it a candidate too; it is passed to overwriteTheme
            // with true below, which is what lets the default name past the guard in saveTheme.
            builtInThemes.add(ThemeUtils.createDefault());

            for (ThemeConfig newTheme : builtInThemes)
            {
                ThemeConfig oldTheme = findThemeByName(oldBuiltInThemes, newTheme.getName());
                boolean shouldOverwrite = false;

                if (oldTheme != null)
                {
                    ThemeConfig existingTheme = findThemeByName(existingThemes.getThemes(), oldTheme.getName());

                    // An equal copy carries no change from the old built-in, so replacing it loses
                    // nothing; a missing copy is simply added.
                    if (existingTheme == null || existingTheme.equals(oldTheme))
                    {
                        shouldOverwrite = true;
                    }
                }
                else
                {
                    // Names new in ThemeArray are written unconditionally, replacing any stored
                    // theme of the same name ignoring case, because saveTheme removes such matches
                    // when forced.
                    shouldOverwrite = true;
                }

                if (shouldOverwrite)
                {
                    try
                    {
                        // A failure for one theme is swallowed so the remaining themes are still
                        // merged.
                        overwriteTheme(newTheme, true);
                    }
                    catch (Throwable t)
                    {

                    }
                }
            }

            // Reached only when the loop completes; an exception before this leaves the flag unset
            // and the pass runs again on the next construction.
            StatePrefs.getInstance().setThemesMigratedV1(true);
        }
        catch (Throwable t)
        {

        }
    }

    /**
     * Second pass, run only where ThemeEditor reports dynamic color support and until
     * ARE_THEMES_MIGRATED_V2 is set; on other devices the flag stays unset and the check repeats
     * each construction. It adds ThemeArray1 themes plus the code default, and an empty or
     * unreadable stored list just sets the flag.
     */
    private void migrateThemes()
    {
        try
        {
            if (!ThemeEditor.isDynamicColorSupported())
            {
                return;
            }

            if (areThemesMigrated())
            {
                return;
            }

            ThemeList existingThemes = null;

            try
            {
                String tmp = prefs.getString("PREF_EXTRA_THEME_LIST", "");
                ObjectMapper mapper = new ObjectMapper();
                existingThemes = mapper.readValue(tmp, ThemeList.class);
            }
            catch (Exception e) {}

            if (existingThemes == null || existingThemes.getThemes() == null || existingThemes.getThemes().isEmpty())
            {
                setThemesMigrated(true);
                return;
            }

            List<ThemeConfig> oldBuiltInThemes = new ArrayList<>(ThemeUtils.loadThemesFromArray(R.array.ThemeArray));
            List<ThemeConfig> builtInThemes = new ArrayList<>(ThemeUtils.loadThemesFromArray(R.array.ThemeArray1));
            builtInThemes.add(ThemeUtils.createDefault());

            for (ThemeConfig newTheme : builtInThemes)
            {
                ThemeConfig oldTheme = findThemeByName(oldBuiltInThemes, newTheme.getName());

                // Themes already present in ThemeArray or in the stored list are left as the user has them.
                boolean shouldOverwrite = oldTheme == null && !hasThemeNamed(existingThemes, newTheme.getName());

                if (shouldOverwrite)
                {
                    try
                    {
                        // Passing true bypasses the default-name guard, which the code default
                        // needs in order to be saved.
                        overwriteTheme(newTheme, true);
                    }
                    catch (Throwable t)
                    {

                    }
                }
            }

            // Set after the loop even if single saves failed, so those themes are not retried.
            setThemesMigrated(true);
        }
        catch (Throwable t)
        {

        }
    }

    /**
     * Called from each addListener; only every tenth call (counter at 10, 20 and so on) sweeps.
     * Cleared references are gathered first and removed after the loop, because removing inside a
     * for-each would throw ConcurrentModificationException.
     */
    private void pruneListeners()
    {
        if (++cleanupCounter % 10 == 0)
        {
            List<WeakReference<ThemeListener>> toRemove = new ArrayList<>();
            for (WeakReference<ThemeListener> l : listeners)
            {
                if (l == null || l.get() == null)
                {
                    toRemove.add(l);
                }
            }
            listeners.removeAll(toRemove);
        }
    }

    /**
     * Acts only when ThemeUtils.hasValidColors finds accentPattern among the current config's
     * colors. It resolves that same config again and notifies when the fresh ResolvedTheme is not
     * equal to the cached one, so a change in how the same config resolves is reported without any
     * theme edit.
     */
    private void checkThemeChanged()
    {
        ResolvedTheme oldTheme = getCurrentTheme();

        if (ThemeUtils.hasValidColors(oldTheme.getTheme()))
        {
            ResolvedTheme namedTheme = new ResolvedTheme(oldTheme.getTheme());

            if (!namedTheme.equals(oldTheme))
            {
                notifyThemeChanged(true);
            }
        }
    }

    /**
     * Builds an OK-only dialog on the current activity; any exception while building or showing it
     * is swallowed, so callers continue either way.
     */
    public static void showInvalidThemeNameDialog()
    {
        try
        {
            com.afollestad.materialdialogs.MaterialDialog.Builder dialog = AppUtils.createStyledDialogBuilder(MyApplication.getCurrentActivity());
            dialog.title(R.string.invalid_theme_name_title)
                    .content(R.string.invalid_theme_name_content)
                    .positiveText(R.string.ok)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback()
            {
                @Override
                public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction)
                {
                    materialDialog.dismiss();
                }
            });

            UiHelper.showFullscreenDialog(dialog.build());
        }
        catch (Exception e){}
    }

    /**
     * Removes every entry whose name equals name ignoring case, changing the list in place after
     * the loop so iteration is not disturbed; null arguments make it a no-op. Nothing is persisted
     * here, callers serialize afterwards.
     */
    private void removeThemesNamed(ThemeList themeList, String name)
    {
        if (themeList == null || name == null)
        {
            return;
        }

        List<ThemeConfig> themes = themeList.getThemes();

        List<ThemeConfig> toRemove = new ArrayList<>();

        for (ThemeConfig t : themes)
        {
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(t.getName(), name))
            {
                toRemove.add(t);
            }
        }

        themes.removeAll(toRemove);
    }

    /**
     * Case-insensitive, so "My Theme" and "my theme" collide; themeList must be non-null.
     */
    public static boolean hasThemeNamed(ThemeList themeList, String name)
    {
        List<ThemeConfig> themes = themeList.getThemes();

        for (ThemeConfig t : themes)
        {
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(t.getName(), name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the id against integer resources one by one and returns the matching field of the
     * theme ThemeCache gives for the view; a negative id, or one matching none of the twelve,
     * gives null.
     */
    public static Integer getThemeColor(int resId, View view)
    {
        if (resId < 0)
        {
            return null;
        }

        if (resId == AppUtils.getIntegerResource(R.integer.color_primary))
        {
            return ThemeCache.getThemeForView(view).getPrimaryColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_accent))
        {
            return ThemeCache.getThemeForView(view).getAccentColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_toolbar_item))
        {
            return ThemeCache.getThemeForView(view).getToolbarItemColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_post_title_unread))
        {
            return ThemeCache.getThemeForView(view).getTitleColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_post_title_read))
        {
            return ThemeCache.getThemeForView(view).getReadPostColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_sticky))
        {
            return ThemeCache.getThemeForView(view).getStickyColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_highlight))
        {
            return ThemeCache.getThemeForView(view).getHighlightColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_tint))
        {
            return ThemeCache.getThemeForView(view).getTintColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_main_text))
        {
            return ThemeCache.getThemeForView(view).getMainTextColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_link))
        {
            return ThemeCache.getThemeForView(view).getLinkColor();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_subject_background))
        {
            return ThemeCache.getThemeForView(view).getSubjectBackground();
        }

        else if (resId == AppUtils.getIntegerResource(R.integer.color_canvas))
        {
            return ThemeCache.getThemeForView(view).getCanvasColor();
        }

        return null;
    }

    /**
     * Used when no alternate theme name is stored; the name depends on dynamic color support.
     */
    private String getDefaultAltThemeName() {
        return ThemeEditor.isDynamicColorSupported() ? "material you amoled" : "delineate AMOLED";
    }

    /**
     * getThemeByName matches ignoring case, so "default" finds the code default named "Default".
     */
    public String getDefaultThemeName() {
        return ThemeEditor.isDynamicColorSupported() ? "material you" : "default";
    }

    /**
     * Android Q and later follow the system night mode by default; older versions start with auto
     * theme off.
     */
    private AutoThemeMode getDefaultAutoMode() {
        return isQOrLater() ? AutoThemeMode.SYSTEM_BASED : AutoThemeMode.OFF;
    }

    /**
     * Exact, case-sensitive match returning the first hit, unlike hasThemeNamed; a blank name or
     * null list gives null. The migrations use it, so old and new built-ins pair only on identical
     * names.
     */
    private ThemeConfig findThemeByName(List<ThemeConfig> themes, String name)
    {
        if (org.apache.commons.lang3.StringUtils.isBlank(name) || themes == null)
        {
            return null;
        }

        for (ThemeConfig t : themes)
        {
            if (org.apache.commons.lang3.StringUtils.equals(t.getName(), name))
            {
                return t;
            }
        }
        return null;
    }

    /**
     * Turns minutes since midnight into display text. In 24-hour mode 1080 gives "1800"; in
     * 12-hour mode 1080 gives hour 18, PM, then 6, so "06:00 PM", while 720 stays hour 12 with PM,
     * so "12:00 PM".
     */
    private String formatTime(long time) {
        boolean is24 = is24HourFormat();

        NumberFormat formatter = new DecimalFormat("00");
        int hour;
        int minute;
        boolean isPM = false;

        if (is24) {
            hour = (int) (time / 60);
            minute = (int) (time % 60);
            return formatter.format(hour) + formatter.format(minute);
        } else {
            hour = (int) (time / 60);
            minute = (int) (time % 60);

            if (hour >= 12) {
                isPM = true;
            }
            if (hour > 12) {
                hour -= 12;
            }

            String meridiem = isPM ? "PM" : "AM";
            return formatter.format(hour) + ":" + formatter.format(minute) + " " + meridiem;
        }
    }

    /**
     * Writes the built-in list from ThemeUtils.getAllThemes over whatever was stored; getThemeList
     * calls it when the stored list is missing, empty or unreadable.
     */
    private void saveThemeList()
    {
        ThemeList themeList = ThemeUtils.getAllThemes();

        Collections.sort(themeList.getThemes(), new ThemeNameComparator());

        String json = "";

        try
        {
            json = new ObjectMapper().writeValueAsString(themeList);
        }
        catch (Exception e) {}

        prefs.edit().putString("PREF_EXTRA_THEME_LIST", json).apply();
    }

    public static boolean isQOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Returns true only with auto theme on. Time-based mode compares the current minute of day
     * with the stored window; any other enabled mode follows the system night flag, and an
     * undefined night mode or an exception gives false.
     */
    public boolean isAltThemeActive() {
        if (isAutoThemeEnabled()) {
            AutoThemeMode mode = getAutoThemeMode();

            if (mode == AutoThemeMode.TIME_BASED) {
                Calendar cal = Calendar.getInstance();
                // Minutes since midnight, the unit of the stored start and end; 19:30 gives 1170.
                long now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                long endTime = getAltThemeEnd();
                long startTime = getAltThemeStart();
                // When end is after start the window is inclusive at both ends; when end is before
                // start it wraps past midnight. With the defaults start 1080 and end 360, 1170 is
                // active (1170 >= 1080) and 720 is not. Equal start and end never match.
                return (endTime > startTime && now >= startTime && now <= endTime) || (endTime < startTime && (now >= startTime || now <= endTime));
            }
            else {
                // Default to system-based theme if not time-based
                try {
                    int currentNightMode = MyApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            return false;
                        case Configuration.UI_MODE_NIGHT_YES:
                            return true;
                    }
                } catch (Throwable t) {

                }
            }
        }

        return false;
    }

    /**
     * Clears both caches first so listeners that read the theme in their callback get fresh
     * values; each live listener receives true.
     */
    public void notifyThemeChanged(boolean themeChanged)
    {
        CrashLog.logKeyValue("TC", "");
        cachedTheme = null;
        cachedAltTheme = null;
        ScreenLockManager.getInstance().setTempUnlock();

        // Collect the live listeners before notifying them
        List<ThemeListener> listenerTmp = new ArrayList<>();

        for (Iterator<WeakReference<ThemeListener>> iter = listeners.iterator(); iter.hasNext(); )
        {
            WeakReference<ThemeListener> l = iter.next();
            if (l.get() != null)
            {
                listenerTmp.add(l.get());
            }
        }

        // Iterating the snapshot lets a callback add or remove listeners without a
        // ConcurrentModificationException on the live list.
        for (ThemeListener l : listenerTmp)
        {
            l.onThemeChanged(true);
        }
    }

    /**
     * Removes the first reference whose referent equals l; addListener keeps entries unique, so
     * one removal is enough. Cleared references are left for pruneListeners.
     */
    public void removeListener(ThemeListener l)
    {
        if (l == null)
        {
            return;
        }

        WeakReference<ThemeListener> found = null;

        for (Iterator<WeakReference<ThemeListener>> iter = listeners.iterator(); iter.hasNext(); )
        {
            WeakReference<ThemeListener> w = iter.next();
            if (l.equals(w.get()))
            {
                found = w;
                break;
            }
        }

        if (found != null)
        {
            listeners.remove(found);
        }
    }

    /**
     * Names equal to "default" in any case are ignored, so the default theme is never removed
     * here. All case-insensitive matches are removed, and the sorted list is rewritten and
     * listeners notified even when nothing matched; a serialization failure raises the deleting
     * error without notifying.
     */
    public void deleteTheme(String name) throws CodedException
    {
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, "default"))
        {
            return;
        }

        ThemeList themeList = getThemeList();

        removeThemesNamed(themeList, name);

        Collections.sort(themeList.getThemes(), new ThemeNameComparator());

        try
        {
            String json = new ObjectMapper().writeValueAsString(themeList);
            prefs.edit().putString("PREF_EXTRA_THEME_LIST", json).apply();
        }
        catch (Exception e)
        {
            throw new CodedException(R.string.theme_exception_problem_deleting_theme);
        }

        notifyThemeChanged(true);
    }

    /**
     * Validates the name, then adds theme under it to the stored list. The default name is refused
     * unless isManualCustomTheme; starred saves need a *-prefixed name and plain saves a plain
     * one. An existing name, ignoring case, throws unless forceOverwrite, which removes every
     * match first. The JSON is stored before any notification.
     */
    public void saveTheme(ThemeConfig theme, String name, boolean isStarred, boolean forceOverwrite, boolean isManualCustomTheme)
            throws CodedException
    {
        // From here on the method works on the new ThemeConfig built from the argument, so the
        // rename below acts on that object.
        theme = new ThemeConfig(theme);
        if (!isManualCustomTheme && name.equalsIgnoreCase("default"))
        {
            throw new AuthException(R.string.theme_exception_default_overwrite);
        }
        else if (isStarred && !ThemeUtils.isValidStarredName(name))
        {
            throw new ServerException(R.string.theme_exception_invalid_name);
        }
        else if (!isStarred && !ThemeUtils.isValidThemeName(name))
        {
            throw new ServerException(R.string.theme_exception_invalid_name);
        }

        ThemeList themeList = getThemeList();

        if (hasThemeNamed(themeList, name))
        {
            if (!forceOverwrite)
            {
                throw new NotFoundException(R.string.theme_exception_already_exists);
            }

            removeThemesNamed(themeList, name);
        }

        // The name before renaming; a starred one marks the temporary theme this save came from.
        String oldName = theme.getName();

        theme.setName(name);

        List<ThemeConfig> themes = themeList.getThemes();
        themes.add(theme);

        Collections.sort(themes, new ThemeNameComparator());

        themeList.setThemes(themes);

        // Any failure in this block, including a CodedException from deleteTheme, is rethrown as
        // the saving error.
        try
        {
            String json = new ObjectMapper().writeValueAsString(themeList);

            prefs.edit().putString("PREF_EXTRA_THEME_LIST", json).apply();

            // Saving under a plain name removes the starred source: overwriteTheme on "*My Theme"
            // saves "My Theme" and then deletes "*My Theme". deleteTheme persists and notifies on
            // its own.
            if (!isStarred)
            {
                // If manually overwriting the theme, delete the temp theme it was based on
                if (ThemeUtils.isValidStarredName(oldName))
                {
                    deleteTheme(oldName);

                }
            }

            // Posted on the default EventBus only after the JSON has been stored.
            org.greenrobot.eventbus.EventBus.getDefault().post(new BodyHolder(name));
        }
        catch (Exception e)
        {
            throw new CodedException(R.string.theme_exception_problem_saving_theme);
        }

        // getCurrentTheme may still return the cached pre-save version, so only names are
        // compared; notifying then clears the caches.
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(name, getCurrentTheme().getName()))
        {
            notifyThemeChanged(true);
        }
    }

    /**
     * Saves theme as a plain theme under its name with every * removed, replacing any theme of
     * that name. The default check runs on the stripped name, so "*Default" is refused unless
     * isManualCustomTheme.
     */
    public void overwriteTheme(ThemeConfig theme, boolean isManualCustomTheme)
            throws CodedException
    {
        if (!isManualCustomTheme && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(ThemeUtils.stripStar(theme.getName()), "default"))
        {
            throw new AuthException(R.string.theme_exception_default_overwrite);
        }

        saveTheme(theme, ThemeUtils.stripStar(theme.getName()), false, true, isManualCustomTheme);
    }

    public void setTheme(String themeName)
    {
        prefs.edit().putString("PREF_EXTRA_THEME", themeName).apply();
        notifyThemeChanged(true);
    }

    public void setAltThemeStart(int altThemeStart) {
        prefs.edit().putInt("PREF_EXTRA_ALT_THEME_START", altThemeStart).apply();
        notifyThemeChanged(true);
    }

    public void setAltThemeEnd(int altThemeEnd) {
        prefs.edit().putInt("PREF_EXTRA_ALT_THEME_END", altThemeEnd).apply();
        notifyThemeChanged(true);
    }

    public void setAltTheme(String themeName)
    {
        prefs.edit().putString("PREF_EXTRA_ALT_THEME", themeName).apply();
        notifyThemeChanged(true);
    }

    public void setColorNavBar(boolean isOn)
    {
        prefs.edit().putBoolean("PREF_COLOR_NAV_BAR", isOn).apply();
        notifyThemeChanged(true);
    }

    /**
     * Does not notify listeners; areThemesMigrated reads it back.
     */
    public void setThemesMigrated(boolean isMigrated)
    {
        prefs.edit().putBoolean("ARE_THEMES_MIGRATED_V2", isMigrated).apply();
    }

    public boolean getColorNavBar()
    {
        return prefs.getBoolean("PREF_COLOR_NAV_BAR", false);
    }

    /**
     * Stores the constant's name and, unlike setTheme and the alternate-theme setters, does not
     * notify listeners or clear the caches.
     */
    public void setAutoThemeMode(AutoThemeMode mode)
    {
        prefs.edit().putString("PREF_AUTO_THEME_ENUM", mode.name()).apply();
    }

    /**
     * A stored value that is no constant name makes valueOf throw IllegalArgumentException, which
     * falls back to the platform default mode.
     */
    public AutoThemeMode getAutoThemeMode()
    {
        try
        {
            return AutoThemeMode.valueOf(prefs.getString("PREF_AUTO_THEME_ENUM", getDefaultAutoMode().name()));
        }
        catch (IllegalArgumentException e)
        {
            return getDefaultAutoMode();
        }
    }

    /**
     * Ignores null and listeners already registered (equals on the referent), then wraps the
     * listener weakly and may trigger a prune.
     */
    public void addListener(ThemeListener l)
    {
        if (l == null)
        {
            return;
        }

        for (WeakReference<ThemeListener> theme : listeners)
        {
            if (l.equals(theme.get()))
            {
                return;
            }
        }
        listeners.add(new WeakReference<>(l));
        pruneListeners();
    }

    public void refresh()
    {
        checkThemeChanged();
    }

    public boolean areThemesMigrated()
    {
        return prefs.getBoolean("ARE_THEMES_MIGRATED_V2", false);
    }

    /**
     * Derived from the accent of ThemeCache's theme for context through
     * ColorUtils.withSaturationValue with 0.33f and 1f, not read from the theme's stored tint
     * color.
     */
    public int getTintColor(Context context) {
        return ColorUtils.withSaturationValue(
                ThemeCache.getThemeForContext(context).getAccentColor(), 0.33f, 1f);
    }

    public int getAltThemeEnd()
    {
        // Minutes since midnight; the default 360 is 06:00.
        return prefs.getInt("PREF_EXTRA_ALT_THEME_END", 360);
    }

    public String getAltThemeEndText()
    {
        return formatTime(getAltThemeEnd());
    }

    public int getAltThemeStart()
    {
        // The default 1080 is 18:00, so the default window runs overnight from 18:00 to 06:00.
        return prefs.getInt("PREF_EXTRA_ALT_THEME_START", 1080);
    }

    public String getAltThemeStartText()
    {
        return formatTime(getAltThemeStart());
    }

    /**
     * Resolved once from PREF_EXTRA_ALT_THEME, or the platform default name, and cached until
     * notifyThemeChanged; an unknown name resolves through getThemeByName's default fallback.
     */
    public ResolvedTheme getAltTheme()
    {
        if (cachedAltTheme == null)
        {
            String currentThemeName = prefs.getString("PREF_EXTRA_ALT_THEME", getDefaultAltThemeName());
            cachedAltTheme = new ResolvedTheme(getThemeByName(currentThemeName));
        }
        return cachedAltTheme;
    }

    /**
     * isAltThemeActive is checked on every call, so a time-based switch takes effect at the next
     * call even without a notification; only the two resolved themes are cached.
     */
    public ResolvedTheme getCurrentTheme()
    {
        if (isAltThemeActive())
        {
            return getAltTheme();
        }
        else
        {
            return getTheme();
        }
    }

    /**
     * Same lazy caching as getAltTheme, keyed on PREF_EXTRA_THEME.
     */
    public ResolvedTheme getTheme()
    {
        if (cachedTheme == null)
        {
            String currentThemeName = prefs.getString("PREF_EXTRA_THEME", getDefaultThemeName());
            cachedTheme = new ResolvedTheme(getThemeByName(currentThemeName));
        }
        return cachedTheme;
    }

    /**
     * Returns the first stored theme whose name matches ignoring case. Otherwise it uses the last
     * stored entry with a default name, if it passes isValidTheme with starred names allowed.
     */
    public ThemeConfig getThemeByName(String name)
    {
        ThemeConfig defaultTheme = null;

        ThemeList themeList = getThemeList();

        // First look for the theme with the correct name
        for (ThemeConfig t : themeList.getThemes())
        {
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(t.getName(), name))
            {
                return t;
            }

            if (ThemeUtils.isDefaultTheme(t))
            {
                defaultTheme = t;
            }
        }

        // If we don't find it, fall back to the stored default theme
        if (!ThemeUtils.isValidTheme(defaultTheme, true))
        {
            // If we have an invalid default theme, delete it and re-create proper default
            if (defaultTheme != null)
            {
                try
                {
                    deleteTheme(defaultTheme.getName());
                }
                catch (Exception e) {}
            }

            // Covers both a missing and an invalid stored default, so callers still get a theme.
            defaultTheme = ThemeUtils.createDefault();
        }

        return defaultTheme;
    }

    /**
     * Parses the stored JSON on every call, so each caller gets its own list to change before
     * saving. A missing, empty or unparsable list is replaced by the built-ins via saveThemeList
     * and read again; if that read also fails, null is returned.
     */
    public ThemeList getThemeList()
    {
        ThemeList themeList = null;

        try
        {
            String tmp = prefs.getString("PREF_EXTRA_THEME_LIST", "");
            ObjectMapper mapper = new ObjectMapper();
            themeList = mapper.readValue(tmp, ThemeList.class);
        }
        catch (Exception e) {}

        if (themeList == null || themeList.getThemes() == null || themeList.getThemes().isEmpty())
        {
            saveThemeList();
            try
            {
                String tmp = prefs.getString("PREF_EXTRA_THEME_LIST", "");
                ObjectMapper mapper = new ObjectMapper();
                themeList = mapper.readValue(tmp, ThemeList.class);
            }
            catch (Exception e) {}
        }

        return themeList;
    }

    public boolean is24HourFormat()
    {
        return DateFormat.is24HourFormat(MyApplication.getInstance());
    }

    /**
     * Converts the legacy AUTO_THEME_ENABLED boolean the first time it is seen: true becomes
     * TIME_BASED, false becomes OFF, and the key is removed so this runs once. Any mode other than
     * OFF counts as enabled.
     */
    public boolean isAutoThemeEnabled()
    {
        // migrate this variable to AutoThemeMode enum
        if (prefs.contains("AUTO_THEME_ENABLED")) {
            if (prefs.getBoolean("AUTO_THEME_ENABLED", false)) {
                setAutoThemeMode(AutoThemeMode.TIME_BASED);
            } else {
                setAutoThemeMode(AutoThemeMode.OFF);
            }
            prefs.edit().remove("AUTO_THEME_ENABLED").apply();
        }

        return getAutoThemeMode() != AutoThemeMode.OFF;
    }

    /**
     * Labels are read from string resources when the enum class initializes; getAllLabels returns
     * them in declaration order, so a label's index equals its constant's ordinal.
     */
    public enum AutoThemeMode
    {
        SYSTEM_BASED(AppUtils.getString2(R.string.auto_theme_system)),
        TIME_BASED(AppUtils.getString2(R.string.auto_theme_time_based)),
        OFF(AppUtils.getString2(R.string.off));

        private final String label;

        AutoThemeMode(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

        public static List<String> getAllLabels()
        {
            AutoThemeMode[] values = AutoThemeMode.values();
            List<String> labels = new ArrayList<>();
            for (AutoThemeMode mode : values)
            {
                labels.add(mode.getLabel());
            }
            return labels;
        }
    }
}
