/*
 * Static helpers shared by the search screens. The sortOptions list and the fixed HOUR to ALL
 * time-period order define both the dialog labels and the value each dialog position maps back to,
 * so label and index methods must keep the same order. isRegularSubreddit decides whether a name
 * can be searched as one subreddit, and the two dialog builders collect a query and a limit flag,
 * then start SearchActivity with them as extras.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import theme.ThemeCache;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.GalnoNia;

import app.galnonia.GalnoNiaCache;

import o.o.joey.Activities.SearchActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.prefs2.PrefManager;

import app.accounts.AccountManager2;

import app.settings.AppSettings;


import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.UiHelper;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.TimePeriod;

public class SearchHelper {
    /**
     * This list's order is the sort dialog's order: position 0 is RELEVANCE, 1 TOP, 2 NEW, 3
     * COMMENTS; it is public and mutable.
     */
    public static List<SearchSort> sortOptions;

    static{
        sortOptions = new ArrayList<>();
        sortOptions.add(SearchSort.RELEVANCE);
        sortOptions.add(SearchSort.TOP);
        sortOptions.add(SearchSort.NEW);
        sortOptions.add(SearchSort.COMMENTS);
    }

    public static String getTimePeriodLabel(TimePeriod time, Context context){
        // Switching on a null value throws NullPointerException; enum values without a case get
        // the error string.
        switch (time){

            case HOUR: return context.getString(R.string.sort_time_hour);
            case DAY: return context.getString(R.string.sort_time_day);
            case WEEK: return context.getString(R.string.sort_time_week);
            case MONTH: return context.getString(R.string.sort_time_month);
            case YEAR: return context.getString(R.string.sort_time_year);
            case ALL: return context.getString(R.string.sort_time_all);
            default: return context.getString(R.string.error);
        }
    }

    public static String getSortLabel(SearchSort sort, Context context){
        switch (sort){
            case RELEVANCE: return context.getString(R.string.sort_by_relevance);
            case NEW: return context.getString(R.string.sort_by_new);
            case COMMENTS : return context.getString(R.string.sort_by_comments);
            case TOP: return context.getString(R.string.sort_by_top);
            default: return context.getString(R.string.error);
        }
    }

    public static int getSortIndex(SearchSort sort){
        // Returns -1 for a sort that is not in sortOptions.
        return sortOptions.indexOf(sort);
    }

    public static int getTimePeriodIndex(TimePeriod time){
        // Must follow the same order as getTimePeriodLabels and the time-period dialog's position
        // switch in SearchBaseFragment; -1 means a period outside these six.
        switch (time){
            case HOUR: return 0;
            case DAY: return 1;
            case WEEK: return 2;
            case MONTH: return 3;
            case YEAR: return 4;
            case ALL: return 5;
            default: return -1;
        }
    }

    /**
     * Labels are built in HOUR to ALL order, matching indexes 0 to 5.
     */
    public static String[] getTimePeriodLabels(Context c){
        return new String[]{
               getTimePeriodLabel(TimePeriod.HOUR, c),
                getTimePeriodLabel(TimePeriod.DAY, c),
                getTimePeriodLabel(TimePeriod.WEEK, c),
                getTimePeriodLabel(TimePeriod.MONTH, c),
                getTimePeriodLabel(TimePeriod.YEAR, c),
                getTimePeriodLabel(TimePeriod.ALL, c)
        };
    }

    public static String[] getSortLabels(Context c){
        ArrayList<String> labels = new ArrayList<>();
        // Built from sortOptions so label i describes sortOptions.get(i).
        for(SearchSort s : sortOptions){
            labels.add(getSortLabel(s, c));
        }
        return labels.toArray(new String[0]);
    }

    private static void applyNsfwInfo(MaterialDialog.Builder builder, Context context){
        // A null builder is ignored; the content colour comes from the theme cached for the given
        // context.
        if(builder == null){ return; }
        // The NSFW note is added only when NSFW posts are allowed and refreshBoth() returns false;
        // its wording depends on whether an account is logged in.
        if(AppSettings.isNsfwPostsAllowed() && PrefManager.getInstance().refreshBoth() == false){
            builder.contentColor(ThemeCache.getThemeForContext(context).getSubjectBackground());
            if(AccountManager2.getInstance().isLoggedIn()){
                builder.content(R.string.nsfw_search_info);
            } else {
                builder.content(R.string.nsfw_search_info_logged_out);
            }
        }
    }

    public static boolean isRegularSubreddit(String sub){
        // Names are compared ignoring case, so "All" or "POPULAR" return false; null and blank
        // names return true, which is why callers also check isBlank.
        String[] types = new String[]{"frontpage", "all", "random", "randomnsfw", "myrandom", "mod", "friends", "popular"};
        for (String t : types) {
            if (StringUtils.equalsIgnoreCase(sub, t)) {
                return false;
            }
        }

       return true;
    }

    public static void showSearchDialog(final Context context, final String sub) {
        // Single-element arrays let the anonymous callbacks update values held by final locals.
        final String[] pendingQuery = new String[]{""};
        // Limiting defaults to true and is sent even when no checkbox is shown, e.g. for a blank
        // or pseudo-subreddit name.
        final boolean[] limitToSubreddit = new boolean[]{true};
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context).alwaysCallInputCallback()
                .input(context.getString(R.string.search_hint), pendingQuery[0], new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        pendingQuery[0] = input.toString();
                    }
                });

        // The checkbox only appears for a non-blank regular subreddit.
        boolean isSub = !StringUtils.isBlank(sub) && SearchHelper.isRegularSubreddit(sub);
        if (isSub) {
            builder.checkBoxPrompt(context.getString(R.string.search_limit_to, sub), limitToSubreddit[0], new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    limitToSubreddit[0] = isChecked;
                }
            });
        }
        applyNsfwInfo(builder, context);
        builder.positiveText(context.getString(R.string.search_postive_button)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The query is sent as typed and may be empty, since the dialog starts with an
                // empty string.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("limit_to_sub", limitToSubreddit[0]);
                // The subreddit extra is added only for a non-blank name.
                if (!StringUtils.isBlank(sub)) {
                    intent.putExtra("erewrhg", sub);
                }
                intent.putExtra("search_query", pendingQuery[0]);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        UiHelper.showFullscreenDialog(builder.build());
    }

    public static void showGalnoNiaSearchDialog(final Context context, final GalnoNia galnoNia) {
        final String[] pendingQuery = new String[]{""};
        // Same pattern as showSearchDialog, with a multi in place of a subreddit.
        final boolean[] limitToMulti = new boolean[]{true};

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context).alwaysCallInputCallback()
                .input(context.getString(R.string.search_hint), pendingQuery[0], new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        pendingQuery[0] = input.toString();
                    }
                });

        // Without a multi no checkbox is shown, and the click handler then sends neither the limit
        // flag nor a cache entry.
        if(galnoNia != null) {
            builder.checkBoxPrompt(context.getString(R.string.search_limit_to, galnoNia.getDisplayName()), limitToMulti[0], new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            limitToMulti[0] = isChecked;
                        }
                    });
        }

        applyNsfwInfo(builder, context);

        builder.positiveText(context.getString(R.string.search_postive_button)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(context, SearchActivity.class);
                if(galnoNia != null){
                    intent.putExtra("limit_to_sub", limitToMulti[0]);
                    // The same getDisplayName() value is the cache key and the extra, so the multi can be found
                    // by that value.
                    GalnoNiaCache.putCached(galnoNia.getDisplayName(), galnoNia);
                    intent.putExtra("obfuscation", galnoNia.getDisplayName());
                }
                intent.putExtra("search_query", pendingQuery[0]);
                // The activity is started before the dialog is dismissed, with the cache entry
                // already stored.
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        UiHelper.showFullscreenDialog(builder.build());
    }
}
