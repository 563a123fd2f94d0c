/*
 * Runs on the RecyclerView's message queue and swaps an ad row for a message row in two posted
 * steps.
 */
package app.feed;

import android.util.Pair;

import net.dean.jraw.models.Contribution;

import app.ads4.NativeAdViewHolder;
import o.o.joey.Ad.AdContributionWrapper;

/**
 * Posted from onBindViewHolder. It removes the ad at the holder's current binding position, then
 * posts AdBlockInlineRunnable to put the message at that position.
 */
class AdBlockRefreshRunnable implements Runnable {
    final SubmissionAdapter adapter;
    final NativeAdViewHolder holder;
    final Pair pair;
    final int position;

    AdBlockRefreshRunnable(final SubmissionAdapter adapter,
                           final NativeAdViewHolder holder,
                           final Pair pair,
                           final int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.pair = pair;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            // The list can shift between the post and this run, so the holder's current position
            // is read again. The item there must still be an ad wrapper, or nothing changes.
            int current = holder.getBindingAdapterPosition();
            Contribution contrib = adapter.contributions.get(current);
            if (!(contrib instanceof AdContributionWrapper)) {
                return;
            }

            adapter.contributions.removeItem(contrib);
            // A new runnable carries the fresh position, and the insert runs in a later posted
            // message, after this removal. Any exception from these steps is swallowed.
            adapter.recyclerView.post(new AdBlockInlineRunnable(new AdBlockRefreshRunnable(adapter, holder, pair, current)));

        } catch (Throwable ignored) {
        }
    }
}
