/*
 * Shows the recent-submissions list in a RecyclerView. Each row holds the submission's title,
 * styled from font and theme settings, above its formatted post text. Tapping a row opens the
 * submission, and its delete button removes it. Rows come from RecentsStore as a snapshot list.
 * After a delete, reload fetches a fresh snapshot and redraws all rows, so the list shown follows
 * the store only through reload.
 */
package app.recents;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util5.DisplayUtils;
import app.core.PostTextBuilder;
import app.theme.FontPrefs;
import submissions.SubmissionTextFormatter;
import app.presenter.SubmissionContext;
import app.link.LinkOpener;
import android.text.Html;
import theme.ThemeCache;
import app.ui3.ClickListener;
import app.ui3.ColorSpan;

import java.util.List;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Snapshot list from RecentsStore.getRecent, in the reverse of the store's key-set order; it
     * does not change when the store changes until reload runs.
     */
    List<Submission> items;

    public RecentsAdapter() {
        reload();
    }

    private void reload() {
        items = RecentsStore.getInstance().getRecent();
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Other holder types are left unbound.
        if (holder instanceof RecentsViewHolder) {
            final RecentsViewHolder h = (RecentsViewHolder) holder;
            final Submission submission = items.get(position);

            SpannableStringBuilder spannable = new SpannableStringBuilder(Html.fromHtml(submission.getTitle()));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps these title spans from stretching over the separator
            // and post text appended later.
            spannable.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(FontPrefs.getInstance().getTitleFontSize())), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ColorSpan(FontPrefs.getInstance().getTitleTypeface().getTypeface()), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ThemeCache.getThemeForView(holder.itemView).getMainTextColor()), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Two line breaks shrunk to 2 dp make a thin gap between title and post text.
            SpannableStringBuilder newln = new SpannableStringBuilder("\n\n");
            newln.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(2)), 0, newln.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(newln);

            SpannableStringBuilder selfText = PostTextBuilder.build(SubmissionTextFormatter.buildSubmissionText(submission, SubmissionContext.NORMAL_SUB_VIEW, false, null), submission, h.text.getContext(), h.text, null);
            selfText.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(FontPrefs.getInstance().getPostInfoFontSize())), 0, selfText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.append(selfText);
            h.text.setText(spannable);

            // Listeners are set on every bind so they capture the submission now at this position.
            h.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    LinkOpener.open(false, v.getContext(), submission, false, false, null, null);
                }
            });
            h.deleteButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Removes the submission from the store, then reloads so the row disappears.
                    RecentsStore.getInstance().removeRecent(submission);
                    reload();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.recents_itemview, parent, false);

        return new RecentsViewHolder(v);
    }
}
