package app.text;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import o.o.joey.R;

import richeditor.RichEditor;

class SmileyMenuListener implements PopupMenu.OnMenuItemClickListener {
    final SmileyButtonListener owner;

    SmileyMenuListener(SmileyButtonListener smileyButtonListener) {
        this.owner = smileyButtonListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The item title is inserted verbatim, except for the one special item below.
        String smiley = menuItem.getTitle().toString();
        if (menuItem.getItemId() == R.id.whatever) {
            // The markdown literal holds three backslashes, "¯\\\_(ツ)_/¯". Markdown reads "\\" as "\" and
            // "\_" as "_", so it renders as ¯\_(ツ)_/¯. The rich editor takes ¯\_(ツ)_/¯ as is.
            smiley = this.owner.markdownMode ? "¯\\\\\\_(ツ)_/¯" : "¯\\_(ツ)_/¯";
        }
        if (this.owner.markdownMode) {
            EditorToolbar.insertAtCursor(this.owner.editText, smiley);
            this.owner.editText.requestFocus();
        } else {
            RichEditor editor = this.owner.activity.getEditor();
            if (editor != null) {
                editor.insertText(smiley);
                this.owner.webView.requestFocus();
            }
        }
        // The click is always reported as handled.
        return true;
    }
}
