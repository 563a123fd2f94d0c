/*
 * Filters a list of subreddit names for an autocomplete field, then asks SubredditListLoader for
 * remote suggestions. SuggestionFilter publishes local matches at once and, for a non-blank query,
 * schedules a loader run 800 ms later. Each new query cancels the pending schedule, and each new
 * run cancels the previous task. The loader reports progress through showProgress and
 * hideProgress, which post EventBus flags, and its results are published only if they belong to
 * the latest query.
 */
package app.sidebar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import theme.ThemeCache;

import app.holder.CallbackFlagHolder;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Subreddit;

import o.o.joey.R;

import app.util5.AppUtils;
import app.util5.FontCache;
import app.util5.UiHelper;
import app.accounts.ExemptSubreddits;
import app.sidebar2.SubredditListLoader;
import app.sidebar2.SubredditTextFormatter;
import app.ui3.ClickListener;
import app.actions.ContributionActions;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.lang3.StringUtils;

/**
 * Contains logic and high level controls such as progress and filtering suggestions.
 * Delegates remote suggestion loading to SubredditListLoader.
 */

public class SubredditSuggestAdapter extends ArrayAdapter<String> implements SubredditListLoader.LoadListener {
    /**
     * The caller's list, which ArrayAdapter uses as its own storage, so it is cleared and refilled
     * on every publish.
     */
    List<String> sourceItems;
    /**
     * A copy taken at construction; filtering always reads from it because the backing list above
     * keeps changing.
     */
    List<String> allItems;

    SuggestionListener listener;
    SubredditListLoader suggestTask;
    private SuggestionFilter suggestionFilter;
    final String visitPrefix = AppUtils.getString2(R.string.visit_sub_prefix);
    public static final String INVISIBLE_SPACE = AppUtils.getString2(R.string.invisible_space);
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private String lastQuery = null;
    private boolean showVisitItem;
    private boolean showSpecialTag;

    public SubredditSuggestAdapter(Context context, int textViewResourceId,
                                   List<String> objects, SuggestionListener listener,
                                   boolean showVisitItem, boolean showSpecialTag) {
        super(context, textViewResourceId, objects);
        this.listener = listener;
        this.allItems = new ArrayList<>(objects);
        sourceItems = objects;
        this.showVisitItem = showVisitItem;
        this.showSpecialTag = showSpecialTag;
    }

    private void runRemoteSuggest(String query, List<String> filtered){
        UiHelper.cancelTask(suggestTask);
        // Cancelling first leaves only the newest query's loader running; it receives the local
        // matches as its fallback.
        suggestTask = new SubredditListLoader(query, filtered, this);
        suggestTask.startOn(ContributionActions.executor);
    }

    @Override
    public void showProgress() {
        // Counts overlapping loads: two shows followed by two hides post true twice and false
        // once, after the second hide.
        pendingCount++;
        EventBus.getDefault().post(new CallbackFlagHolder(listener, true));
    }

    @Override
    public void hideProgress() {
        pendingCount--;
        if(pendingCount == 0){
            //set done
            EventBus.getDefault().post(new CallbackFlagHolder(listener, false));
        }

        // A hide with no matching show drops the count from 0 to -1 without posting and is reset
        // here, so the next show starts from 1.
        if(pendingCount < 0){
            pendingCount = 0;
        }
    }

    @Override
    public void onSubredditsLoaded(String query, List<String> filteredFallback, List<Subreddit> subreddits) {
        // suggestionFilter is set here because loaders are started only from that filter, which
        // getFilter created.
        suggestionFilter.publishSuggestions(query, filteredFallback);
    }

    int pendingCount = 0;

    @Override
    public Filter getFilter() {
        if (suggestionFilter == null)
            suggestionFilter = new SuggestionFilter();

        return suggestionFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubredditItemViewHolder itemView;

        if (convertView != null && convertView.getTag() != null) {
            itemView = (SubredditItemViewHolder) convertView.getTag();
        }
        else{
            View newView = LayoutInflater.from(getContext()).inflate(R.layout.sub_item_drawer, parent, false);
            itemView = new SubredditItemViewHolder();
            itemView.subNameView = (TextView) newView.findViewById(R.id.sub_name_drawer_textView);

            itemView.specialTextView = (TextView) newView.findViewById(R.id.specialized_textView);
            itemView.specialTextView.setTypeface(FontCache.getTypeface(5));
            itemView.specialTextView.setTextColor(ThemeCache.getThemeForView(convertView).getHighlightColor());

            newView.setTag(itemView);
            convertView = newView;
        }

        // Set on every bind because a recycled row shows a different position each time.
        convertView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if(listener != null) {
                    try {
                        // If the list was republished since this row was bound, the position may
                        // be gone; the exception is swallowed and the click is ignored.
                        String sub = getItem(position);
                        if (StringUtils.contains(sub, visitPrefix)) {
                            // For example, a visit row reading visitPrefix + "pics" reports just
                            // "pics".
                            sub = sub.replace(visitPrefix, "");
                        }
                        if (StringUtils.contains(sub, INVISIBLE_SPACE)) {
                            sub = sub.replace(INVISIBLE_SPACE, "");
                        }
                        listener.onSuggestionChosen(sub);
                    }
                    catch (Exception e){}
                }
            }
        });

        String subName = getItem(position);
        SpannableStringBuilder text = SubredditTextFormatter.highlightPrefix(subName);

        itemView.subNameView.setText(text);

        if(ExemptSubreddits.isExempt(subName) && showSpecialTag) {
            itemView.specialTextView.setVisibility(View.VISIBLE);
        } else {
            itemView.specialTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change tells the listener, including those made by clear and addAll in
        // publishResults.
        if(listener!=null){
            listener.onListChanged();
        }
    }

    private class SuggestionFilter extends Filter {
        public void publishSuggestions(String query, List<String> result){
            // Results for any query other than the most recently filtered one are dropped.
            if(StringUtils.equals(lastQuery , query)){
                try {
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    publishResults(query, results);
                } catch (Exception e){}
            }
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Lowercased, so the visit row shows the typed name in lower case; "AskScience"
            // becomes visitPrefix + "askscience".
            final String query = constraint.toString().toLowerCase();
            lastQuery = query;
            List<String> filtered = null; //any best effort offline list returned here

            if (StringUtils.isBlank(query)) {
                ArrayList<String> list = new ArrayList<>(allItems);
                filtered = list;
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<String> list = new ArrayList<String>(allItems);
                List<String> suggestions = new ArrayList<String>();
                for (String multi : list) {
                    // Case is ignored. "pic" matches "Pics" and anything containing "/m/pic".
                    if (StringUtils.startsWithIgnoreCase(multi, query) || StringUtils.containsIgnoreCase(multi, "/m/" + query)) {
                        suggestions.add(multi);
                    }
                }
                // filtered and suggestions are the same list, so the visit row added next also
                // becomes part of the loader's fallback.
                filtered = suggestions;

                // Optionally offer an item for visiting the typed name
                if(showVisitItem) {
                    suggestions.add(visitPrefix + query);
                }

                results.values = suggestions;
                results.count = suggestions.size();
            }

            if(!StringUtils.isBlank(query)){
                final List<String> snapshot = filtered;
                // Removes any pending loader start, so a remote request fires only after 800 ms
                // without new input; a blank query just cancels.
                mainHandler.removeCallbacksAndMessages(null);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runRemoteSuggest(query, snapshot);
                    }
                }, 800);

            }else{
                mainHandler.removeCallbacksAndMessages(null);
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                                      FilterResults results) {
            List<String> list = (List<String>) results.values;


            // Clearing happens before the null check, so a null result leaves the list empty.
            SubredditSuggestAdapter.this.clear();
            if (list != null) {
                addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public interface SuggestionListener{
        void onListChanged();
        
        void onSuggestionChosen(String name);
    }
}
