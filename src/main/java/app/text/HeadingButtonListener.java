/*
 * Shows the heading popup anchored to the heading button and hands each choice to a
 * HeadingMenuListener built around this listener. The activity, text field and mode are
 * package-private fields so that menu listener can read them; the mode is fixed when the toolbar
 * is bound.
 */
package app.text;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

class HeadingButtonListener implements View.OnClickListener {
    final EditorActivity activity;
    final EditText editText;
    final boolean markdownMode;

    HeadingButtonListener(EditorActivity editorActivity, boolean markdownMode, EditText editText) {
        this.activity = editorActivity;
        this.markdownMode = markdownMode;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(this.activity, this.activity.findViewById(R.id.heading), Gravity.RIGHT);
        // Only rich mode gets the Clear Heading item. It is added with order 0 before the menu
        // resource is inflated.
        if (!this.markdownMode) {
            popup.getMenu().add(0, R.id.clear_heading, 0, "Clear Heading");
        }
        popup.getMenuInflater().inflate(R.menu.editor_heading, popup.getMenu());
        popup.setOnMenuItemClickListener(new HeadingMenuListener(this));
        popup.show();
        // show() has already run, so an exception from either call is dropped and the popup stays
        // open.
        try {
            this.activity.schedulePopupFix();
            this.activity.colorMenuItems(popup.getMenu());
        } catch (Exception e) {
        }
    }
}
