/*
 * Opens a popup of smileys anchored to the smiley button. A SmileyMenuListener built around this
 * listener handles the choice and reads its package-private fields to pick the markdown field or
 * the rich editor.
 */
package app.text;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

class SmileyButtonListener implements View.OnClickListener {
    final EditorActivity activity;
    final EditText editText;
    final boolean markdownMode;
    final WebView webView;

    SmileyButtonListener(EditorActivity editorActivity, boolean markdownMode, EditText editText, WebView webView) {
        this.activity = editorActivity;
        this.markdownMode = markdownMode;
        this.editText = editText;
        this.webView = webView;
    }

    @Override
    public void onClick(View view) {
        // Gravity.RIGHT aligns the popup to the anchor's right edge.
        PopupMenu popup = new PopupMenu(this.activity, this.activity.findViewById(R.id.smiley), Gravity.RIGHT);
        // The items come from R.menu.meme, and the menu listener inserts each item's title.
        popup.getMenuInflater().inflate(R.menu.meme, popup.getMenu());
        popup.setOnMenuItemClickListener(new SmileyMenuListener(this));
        popup.show();
        // The popup is already shown, so a failure in these calls is dropped and the menu stays
        // open.
        try {
            this.activity.schedulePopupFix();
            this.activity.colorMenuItems(popup.getMenu());
        } catch (Exception e) {
        }
    }
}
