/*
 * Posted by FeedAdapter when an ad row has no ad: if the row its holder now occupies still holds
 * an ad wrapper, removes it and posts an AdBlockInlineMessage to fill that position.
 */
package app.comments2;

import android.util.Pair;

import app.ads4.NativeAdViewHolder;

import net.dean.jraw.models.Contribution;

import o.o.joey.Ad.AdContributionWrapper;

class AdBlockInlineTask implements Runnable {
    final FeedAdapter adapter;
    final NativeAdViewHolder holder;
    final Pair<String, String> pair;
    final int position;

    AdBlockInlineTask(FeedAdapter adapter, NativeAdViewHolder holder, Pair<String, String> msg, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.pair = msg;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            // Uses the holder's position now, not the bind-time one, since rows may have shifted
            // since the post.
            int current = holder.getBindingAdapterPosition();
            Contribution wrapper = adapter.dataSource.get(current);
            if (wrapper instanceof AdContributionWrapper) {
                adapter.dataSource.removeItem(wrapper);
                adapter.recycler.post(new AdBlockInlineMessage(new AdBlockInlineTask(adapter, holder, pair, current)));
            }
        } catch (Throwable e) {

        }
    }
}
