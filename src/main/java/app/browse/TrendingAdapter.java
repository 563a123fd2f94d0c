/*
 * Lists trending search items. Each row shows the search text, the title of a linked submission,
 * its subreddit with a count of further results, and a thumbnail. The constructor takes the items
 * once from the TrendingList and, when hiding is enabled, keeps only the non-NSFW ones; the list
 * does not change after that. Tapping a row opens a trending browse screen with every shown item
 * as a query and name pair, and the tapped item's name as the starting point.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dean.jraw.models.Submission;
import net.dean.jraw.models.TrendingSearch.TrendingItem;
import net.dean.jraw.models.TrendingSearch.TrendingList;

import o.o.joey.Activities.TrendingBBCActivity;
import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

import app.core.AppContext;
import app.core.MediaUtils;
import app.core.PostTextBuilder;
import org.apache.commons.lang3.StringEscapeUtils;
import app.imageloading.ImageLoadHelper;
import app.core.NullSafeNumbers;
import app.prefs.ContentPrefs;
import app.prefs.MenuReplacer;
import app.ui3.ClickListener;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    TrendingList trendingList;
    List<TrendingItem> items;

    public TrendingAdapter(TrendingList trendingList) {
        this.trendingList = trendingList;
        // A null TrendingList, or null items from it, leaves items null, so getItemCount returns
        // 0.
        if (trendingList != null) {
            this.items = trendingList.getItems();
            if (ContentPrefs.getInstance().isHidingEnabled() && this.items != null) {
                List<TrendingItem> visible = new ArrayList<>();
                Iterator<TrendingItem> iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    TrendingItem item = iterator.next();
                    // An item is dropped if it is flagged NSFW itself or its linked submission is.
                    // Null flags and a missing submission count as not NSFW.
                    boolean hidden = BooleanUtils.isTrue(item.isNsfw());
                    if (!hidden) {
                        Submission submission = MediaUtils.getSubmission(item);
                        if (submission != null && BooleanUtils.isTrue(submission.isNsfw())) {
                            hidden = true;
                        }
                    }

                    if (!hidden) {
                        visible.add(item);
                    }
                }

                this.items = visible;
            }
        }

    }

    private void bindImage(TrendingAdapter.TrendingViewHolder holder, TrendingItem item) {
        ImageView image = holder.image;
        Submission submission = MediaUtils.getSubmission(item);
        // The full-size source thumbnail is preferred; the small thumbnail is the fallback when
        // thumbnails are missing or the source URL is empty.
        String url = null;
        if (submission != null) {
            if (submission.getThumbnails() != null) {
                url = submission.getThumbnails().getSource().getUrl();
            }

            if (StringUtils.isEmpty(url)) {
                url = submission.getThumbnail();
            }
        }

        if (StringUtils.isNotEmpty(url)) {
            image.setVisibility(View.VISIBLE);
            // The URL is HTML-unescaped before loading, so an entity such as &amp; becomes &.
            ImageLoadHelper.getInstance().load(false, image, StringEscapeUtils.unescapeHtml4(url), null, false);
        } else {
            // Rows with no URL at all collapse the image.
            image.setVisibility(View.GONE);
        }

    }

    private void bindText(TrendingAdapter.TrendingViewHolder holder, TrendingItem item) {
        holder.title.setText(item.getDisplayString());
        // Both lines are cleared first because holders are recycled, so a row with no submission
        // does not keep text from an earlier row.
        holder.description.setText(null);
        holder.subredditsText.setText(null);
        Submission submission = MediaUtils.getSubmission(item);
        if (submission != null) {
            // The submission title goes through MenuReplacer.translate before display.
            String description = MenuReplacer.translate(submission.getTitle());
            holder.description.setText(description);
            if (MediaUtils.getSubredditName(submission) != null) {
                String subreddits = PostTextBuilder.buildSubredditText(submission);
                // The first result is named and the rest are counted. Example: 4 results give the
                // subreddit text plus the "and 3 more" string, while 1 result gives the subreddit
                // text alone.
                int more = NullSafeNumbers.nullToZeroInt(item.getResults().size()) - 1;
                String text = more >= 1 ? subreddits + " " + AppContext.formatString(R.string.and_num_more, Integer.valueOf(more)) : subreddits;
                holder.subredditsText.setText(text);
            }
        }

    }

    @Override
    public int getItemCount() {
        List<TrendingItem> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TrendingAdapter.TrendingViewHolder) {
            final TrendingAdapter.TrendingViewHolder holder = (TrendingAdapter.TrendingViewHolder) viewHolder;
            this.bindText(holder, this.items.get(position));
            this.bindImage(holder, this.items.get(position));
            // The browse list covers every shown item in adapter order and is rebuilt at each
            // bind.
            final ArrayList browseData = new ArrayList<>();
            Iterator<TrendingItem> iterator = this.items.iterator();

            while (iterator.hasNext()) {
                TrendingItem item = iterator.next();
                browseData.add(new BrowseByCategoryData(item.getQueryString(), item.getDisplayString()));
            }

            holder.container.setOnClickListener(new ClickListener() {
                public void onClicked(View view) {
                    Context context = holder.container.getContext();
                    Intent intent = new Intent(context, TrendingBBCActivity.class);
                    intent.putParcelableArrayListExtra("bbcdata", browseData);
                    // The tapped item is read with the holder's adapter position at click time,
                    // not the position it was bound at.
                    intent.putExtra("where", (TrendingAdapter.this.items.get(viewHolder.getAbsoluteAdapterPosition())).getDisplayString());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrendingAdapter.TrendingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_search_item, parent, false));
    }

    /**
     * Holds the title, description, subreddit text, image and clickable container of one trending
     * row.
     */
    private class TrendingViewHolder extends RecyclerView.ViewHolder {
        public final TextView description;
        public final ImageView image;
        public final TextView subredditsText;
        public final TextView title;
        public final View container;
        public TrendingViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.main_image);
            this.title = itemView.findViewById(R.id.trend_search_item_title);
            this.description = itemView.findViewById(R.id.trend_search_item_description);
            this.subredditsText = itemView.findViewById(R.id.trend_search_item_subreddits);
            this.container = itemView.findViewById(R.id.trend_search_item_container);
        }
    }
}
