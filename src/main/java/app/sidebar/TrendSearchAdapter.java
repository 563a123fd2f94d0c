/*
 * Shows trending search entries, each row with the entry's display string, the title of its first
 * submission, a subreddit label with a count of further results, and an image taken from that
 * submission. The item list is fixed in the constructor, filtered when the threshold gate is open,
 * and getItemCount, binding and clicks all read that same list. A click opens the trending browse
 * screen with every entry as BrowseByCategoryData and the clicked entry's display string as the
 * starting point.
 */
package app.sidebar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import app.censor.ThresholdGate;

import net.dean.jraw.models.Submission;
import net.dean.jraw.models.TrendingSearch.TrendingItem;
import net.dean.jraw.models.TrendingSearch.TrendingList;

import o.o.joey.Activities.TrendingBBCActivity;
import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

import app.lists.ListUtils;

import app.ui3.ClickListener;

import app.util5.AppUtils;
import app.util5.ContributionSpans;
import app.util5.PostUtils;
import app.util5.UiHelper;

import app.imageloading.ImageLoadHelper;

public class TrendSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    TrendingList trendingList;
    List<TrendingItem> items;

    public TrendSearchAdapter(TrendingList list) {
        this.trendingList = list;
        // A null list leaves items null, which getItemCount reports as 0 rows.
        if (trendingList != null) {
            items = trendingList.getItems();
            // When the gate is not open, items stays the list returned by the trending list
            // itself.
            if (ThresholdGate.getInstance().isGateOpen() && items != null) {
                List<TrendingItem> threshholdedItems = new ArrayList<>();
                // drop items that are flagged themselves or whose first submission is flagged
                for (TrendingItem item : items) {
                    // isTrue keeps entries whose flag is null, both here and for the submission
                    // below.
                    boolean thresholdFiltered = org.apache.commons.lang3.BooleanUtils.isTrue(item.isNsfw());
                    if (!thresholdFiltered) {
                        Submission submission = PostUtils.getFirstTrendingSubmission(item);
                        if (submission != null && org.apache.commons.lang3.BooleanUtils.isTrue(submission.isNsfw())) {
                            thresholdFiltered = true;
                        }
                    }

                    if (!thresholdFiltered) {
                        threshholdedItems.add(item);
                    }
                }
                items = threshholdedItems;
            }

        }

    }

    /**
     * Prefers getThumbnails().getSource().getUrl() and falls back to getThumbnail() when that URL
     * is blank. Without a submission or a non-empty URL, the image is hidden.
     */
    private void bindImage(final TrendSearchViewHolder holder, final TrendingItem item) {
        ImageView imageView = holder.image;
        Submission submission = PostUtils.getFirstTrendingSubmission(item);
        String imageUrl = null;
        if (submission != null) {
            if (submission.getThumbnails() != null) {
                imageUrl = submission.getThumbnails().getSource().getUrl();
            }
            if (org.apache.commons.lang3.StringUtils.isBlank(imageUrl)) {
                imageUrl = submission.getThumbnail();
            }
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoadHelper
                    .getInstance().load(false, imageView, imageUrl, null, false);
        } else {
            imageView.setVisibility(View.GONE);

        }
    }

    private void bindTexts(final TrendSearchViewHolder holder, TrendingItem item) {
        holder.title.setText(item.getDisplayString());
        // Both texts are cleared first, so a recycled row does not keep old values when the
        // submission or its subreddit detail is missing.
        holder.description.setText(null);
        holder.subredditsText.setText(null);
        Submission submission = PostUtils.getFirstTrendingSubmission(item);
        if (submission != null) {
            // Submission titles can hold HTML entities, which are unescaped before display.
            String description = StringEscapeUtils.unescapeHtml4(submission.getTitle());
            holder.description.setText(description);
            if (PostUtils.getSubredditDetail(submission) != null) {
                String subredditText = ContributionSpans.subredditLabel(submission);
                // Results beyond the first are counted: 4 results add the and_num_more text
                // formatted with 3, while a single result leaves the label alone.
                int subcount = ListUtils.size(item.getResults()) - 1;
                if (subcount >= 1) {
                    subredditText += " " + AppUtils.getFormattedString(R.string.and_num_more, subcount);
                }
                holder.subredditsText.setText(subredditText);

            }
        }

    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TrendSearchViewHolder) {
            final TrendSearchViewHolder viewHolder = ((TrendSearchViewHolder) holder);
            bindTexts(viewHolder, items.get(position));
            bindImage(viewHolder, items.get(position));

            // Rebuilt on every bind from the whole list, so each row carries the same full set of
            // entries.
            final ArrayList<BrowseByCategoryData> bbcData = new ArrayList<>();
            for (TrendingItem item : items) {
                bbcData.add(new BrowseByCategoryData(item.getQueryString(), item.getDisplayString()));
            }

            viewHolder.container.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View v) {
                    Context context = viewHolder.container.getContext();
                    Intent intent = new Intent(context, TrendingBBCActivity.class);
                    intent.putParcelableArrayListExtra("bbcdata", bbcData);
                    // The position is read at click time, so the entry matches the row even if it
                    // moved after binding.
                    intent.putExtra("where", items.get(holder.getAbsoluteAdapterPosition()).getDisplayString());
                    context.startActivity(intent);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses the same layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trend_search_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new TrendSearchViewHolder(v);


        // Return a new holder instance
        return viewHolder;
    }

    private class TrendSearchViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView description;
        public final TextView subredditsText;
        public final View container;
        public TrendSearchViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.main_image);
            title = (TextView) v.findViewById(R.id.trend_search_item_title);
            description = (TextView) v.findViewById(R.id.trend_search_item_description);
            subredditsText = v.findViewById(R.id.trend_search_item_subreddits);
            container = v.findViewById(R.id.trend_search_item_container);
        }
    }


}
