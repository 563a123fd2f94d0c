/*
 * Caches the views of the feed's top info row for a RecyclerView. The stats, description,
 * headline, banner, icon, chip group and container are each looked up once by id in the
 * constructor. The fields stay fixed for the holder's lifetime, and any id missing from the
 * inflated layout leaves its field null.
 */
package app.feed3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import o.o.joey.R;

public class TopInfoViewHolder extends RecyclerView.ViewHolder {
    public final TextView statsView;
    public final TextView descView;
    public final TextView headlineView;
    public final ImageView bannerView;
    public final ChipGroup chipGroup;
    public final View container;
    public final ImageView iconView;

    public TopInfoViewHolder(View itemView) {
        super(itemView);
        statsView = itemView.findViewById(R.id.top_info_stats);
        descView = itemView.findViewById(R.id.top_info_desc);
        headlineView = itemView.findViewById(R.id.top_info_headline);
        bannerView = itemView.findViewById(R.id.top_info_banner);
        iconView = itemView.findViewById(R.id.top_info_icon);
        chipGroup = itemView.findViewById(R.id.top_info_chipGroup);
        container = itemView.findViewById(R.id.top_info_container);
    }
}
