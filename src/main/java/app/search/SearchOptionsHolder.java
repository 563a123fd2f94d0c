/*
 * Stores the shared search options with weak references to each page, so a page that is gone is
 * skipped rather than kept alive.
 */
package app.search;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Singleton holding the sort and time period shared by all registered search fragments.
 * It starts with the default settings and pushes every change to the registered fragments.
 */
public class SearchOptionsHolder {
    private static SearchOptionsHolder instance;
    private TimePeriod timePeriod;
     private SearchSort sort;

    /**
     * Entries are only ever added; cleared references stay in the list and are passed over on each
     * update.
     */
    private List<WeakReference<SearchFragment>> fragments;

    private SearchOptionsHolder() {
        fragments = new ArrayList<>();
        loadDefaults();
    }

    public static SearchOptionsHolder getInstance() {
        if (instance == null) {
            instance = new SearchOptionsHolder();
        }
        return instance;
    }

    private void loadDefaults() {
        timePeriod = AppSettings.defaultBbcTime;
        sort = AppSettings.defaultBbcSort;
    }

    public void registerFragment(SearchFragment searchFragment) {
        // Registering the same fragment twice adds two entries, and that fragment then reloads
        // twice per change.
        fragments.add(new WeakReference<>(searchFragment));
    }

    public SearchSort getSort() {
        return sort;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setSort(SearchSort sort) {
        this.sort = sort;
        // Calls back into every live page, including the one whose own menu started the change;
        // each of them reloads its results.
        for (WeakReference<SearchFragment> r : fragments) {
            if (r.get() != null) {
                r.get().setSort(sort);
            }
        }
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
        for (WeakReference<SearchFragment> r : fragments) {
            if (r.get() != null) {
                r.get().setTimePeriod(timePeriod);
            }
        }
    }
}
