/*
 * Dropdown adapter for user name suggestions that filters a fixed set of names by case-insensitive
 * prefix. The names given at construction are copied into allNames, and each filter pass builds
 * its list from that copy. publishResults then swaps the adapter's contents for the matches. Each
 * row shows one name and reports taps through UserSelectionListener. The same listener hears
 * completeUserSuggestion on every data change.
 */
package app.mention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.R;

import app.ui3.ClickListener;

import org.apache.commons.lang3.StringUtils;

public class UserSuggestAdapter extends ArrayAdapter<String> {

    public interface UserSelectionListener {
        void onUserSelected(String user);
        void completeUserSuggestion();
    }

    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private SuggestionFilter filter;
    /**
     * Snapshot taken before any filtering, so clearing and refilling the adapter never shrinks the
     * set that later queries search.
     */
    List<String> allNames;
    List<String> items;
    UserSelectionListener listener;
    /**
     * Lowercased text of the latest filter request.
     */
    private String lastQuery = null;

    public UserSuggestAdapter(Context context, int resource, List<String> items, UserSelectionListener listener) {
        super(context, resource, items);

        allNames = new ArrayList<>(items);
        this.items = items;
        this.listener = listener;

    }

    @Override
    public Filter getFilter() {

        if (filter == null) {
            filter = new SuggestionFilter();
        }

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SuggestionViewHolder viewHolder;
        // A recycled view without a tag also gets a fresh layout, since the holder is read from
        // the tag.
        if (convertView == null || convertView.getTag() == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.user_suggest_item, parent, false);

            viewHolder = new SuggestionViewHolder();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_textView);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (SuggestionViewHolder) convertView.getTag();
        }


        // Rebound on every call so the click uses this row's position. Failures while reading the
        // item or notifying the listener are ignored.
        convertView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (listener != null) {
                    try {
                        String match = getItem(position);
                        listener.onUserSelected(match);
                    } catch (Exception e) {
                    }
                }
            }
        });

        String userName = getItem(position);
        viewHolder.userName.setText(userName);


        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.completeUserSuggestion();
        }
    }

    private class SuggestionFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();


            // Lowercasing does not affect matching, which ignores case. For example, "Jo" keeps
            // "John" and "joey" but not "mojo".
            String query = constraint.toString().toLowerCase();
            lastQuery = query;

            // A blank query returns every name, as a new list.
            if (StringUtils.isBlank(query)) {

                List<String> allFolders = new ArrayList<>(allNames);
                results.values = allFolders;
                results.count = allFolders.size();

            } else {

                List<String> matches = new ArrayList<>(allNames);
                List<String> filteredList = new ArrayList<>();

                for (String item : matches) {
                    if (StringUtils.startsWithIgnoreCase(item, query)) {
                        filteredList.add(item);
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();

            }


            return results;


        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When names is null, the adapter stays cleared and no explicit notify is sent.
            final List<String> names = (List<String>) results.values;
            UserSuggestAdapter.this.clear();

            if (names != null) {
                addAll(names);
                UserSuggestAdapter.this.notifyDataSetChanged();
            }

        }
    }


}
