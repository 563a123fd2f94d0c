/*
 * Draws a divider row in the drawer list whose height and colour are fixed per item when it is
 * built. bindViewHolder resizes the divider view, then paints it from a theme attribute, an
 * explicit colour, or both; when both are set, the explicit colour wins.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import o.o.joey.R;

import app.util5.DisplayUtils;

public class DividerItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<DividerItem.DividerViewHolder> {

    /**
     * Any of the three may be null. A null height means 1 dp, and a null colour and attribute
     * leave the view's current background untouched.
     */
    Integer color = null;
    Integer height = null;
    Integer backgroundAttr = null;

    public DividerItem(Integer height, Integer backgroundAttr, Integer color) {
        this.color = color;
        this.height = height;
        this.backgroundAttr = backgroundAttr;
    }

    public boolean equals(Object o) {
        return this == o;
    }

    public int getLayoutRes() {
        return R.layout.divider_item;
    }

    public static class DividerViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        View dividerView;

        public DividerViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            bindViews(view);
        }

        private void bindViews(View convertView) {
            dividerView = convertView.findViewById(R.id.divider_item_view);
        }
    }

    /**
     * Example: height 4 with backgroundAttr set and color black gives a 4 px tall view. It is
     * first tinted from the theme, then overwritten with black, because the explicit colour is
     * applied last.
     */
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, DividerViewHolder holder, int position, List<Object> payloads) {
        int h = 0;
        if (this.height == null) {
            h = DisplayUtils.dpToPx(1);
        } else {
            h = this.height;
        }
        ViewGroup.LayoutParams params = holder.dividerView.getLayoutParams();
        params.height = h;
        holder.dividerView.setLayoutParams(params);
        Integer color = null;
        if (this.backgroundAttr != null) {
            color = theme.ThemeManager.getThemeColor(this.backgroundAttr, holder.itemView);
            if (color != null) {
                holder.dividerView.setBackgroundColor(color);
            }
        }
        if (this.color != null) {
            color = this.color;
            holder.dividerView.setBackgroundColor(color);
        }
    }

    public DividerViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new DividerViewHolder(v, adapter);
    }

    /**
     * Takes effect only on the next bind; null goes back to 1 dp.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }
}
