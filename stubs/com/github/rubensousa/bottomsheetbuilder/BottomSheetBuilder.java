// Stand-in for BottomSheetBuilder's (com.github.rubensousa:bottomsheetbuilder) builder of menu sheets.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.view.Menu;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

/**
 * Only stores settings; createDialog hands them to the dialog, where colours never set stay null
 * and leave the defaults, and a null menu gives no rows.
 */
public class BottomSheetBuilder {
    private final Context context;
    private final int theme;
    private Menu menu;
    private BottomSheetItemClickListener listener;
    private Integer backgroundColor;
    private Integer itemTextColor;
    private Integer iconTintColor;
    private boolean expandOnStart;

    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public BottomSheetBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    public BottomSheetBuilder setIconTintColor(int color) {
        this.iconTintColor = color;
        return this;
    }

    public BottomSheetBuilder expandOnStart(boolean expand) {
        this.expandOnStart = expand;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(context, theme);
        dialog.setItems(menu, listener, backgroundColor, itemTextColor, iconTintColor);
        dialog.expandOnStart(expandOnStart);
        return dialog;
    }
}
