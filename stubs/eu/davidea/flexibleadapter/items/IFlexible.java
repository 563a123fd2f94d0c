// Stand-in for FlexibleAdapter 5's IFlexible: an adapter item that names its layout and makes and binds its view holder.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /**
     * The layout inflated for this item's rows.
     */
    int getLayoutRes();

    /**
     * Items of the same view type share view holders; by default the type is the layout.
     */
    int getItemViewType();

    boolean isSelectable();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);
}
