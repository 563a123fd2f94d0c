// Stand-in for BottomSheetBuilder's (com.github.rubensousa:bottomsheetbuilder) menu sheet dialog.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Shows the menu as a scrolling column with one row per visible item, icon tinted and title
 * coloured only when a colour is given; a row click reports its item to any listener, then
 * dismisses. Every show listener, even the null one set in the constructor, is wrapped so the
 * sheet first expands if expandOnStart is set. dp converts density-independent pixels, e.g. 16 at
 * density 2 gives 32.
 */
public class BottomSheetMenuDialog extends BottomSheetDialog {
    private boolean expandOnStart;

    public BottomSheetMenuDialog(Context context, int theme) {
        super(context, theme);
        setOnShowListener(null);
    }

    public void expandOnStart(boolean expand) {
        this.expandOnStart = expand;
    }

    @Override
    public void setOnShowListener(final DialogInterface.OnShowListener listener) {
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (expandOnStart) {
                    getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                if (listener != null) {
                    listener.onShow(dialog);
                }
            }
        });
    }

    void setItems(Menu menu, final BottomSheetItemClickListener listener, Integer backgroundColor,
                  Integer itemTextColor, Integer iconTintColor) {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor != null) {
            list.setBackgroundColor(backgroundColor);
        }
        int padding = dp(16);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setEnabled(item.isEnabled());
            Drawable icon = item.getIcon();
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                icon = icon.mutate();
                if (iconTintColor != null) {
                    icon.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
                }
                iconView.setImageDrawable(icon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(24), dp(24));
                lp.setMarginEnd(dp(32));
                row.addView(iconView, lp);
            }
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (itemTextColor != null) {
                title.setTextColor(itemTextColor);
            }
            row.addView(title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBottomSheetItemClick(item);
                    }
                    dismiss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
