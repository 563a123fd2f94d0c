/*
 * Applies a heading choice from the popup. In markdown mode it inserts one to six '#' signs and a
 * space at the start of the cursor's line, then refocuses the text field. In rich mode it calls
 * setHeading with the level on the activity's editor, and nothing happens when there is no editor.
 * Mode, activity and text field all come from the owning HeadingButtonListener, so the mode is the
 * one captured when the toolbar was bound, not re-read on each click.
 */
package app.text;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import o.o.joey.R;

import richeditor.RichEditor;

class HeadingMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final HeadingButtonListener owner;

    HeadingMenuListener(HeadingButtonListener headingButtonListener) {
        this.owner = headingButtonListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // An id that matches no case falls through with no edit, and the click is still reported
        // as handled.
        switch (item.getItemId()) {
            // This item only exists in rich mode, so markdown mode does nothing here. removeFormat()
            // is the same call the clear-format button uses.
            case R.id.clear_heading:
                // The clear_heading item is only added in rich mode, so this check does nothing
                // unless that item exists in markdown mode some other way.
                if (!this.owner.markdownMode) {
                    RichEditor editor = this.owner.activity.getEditor();
                    if (editor != null) {
                        editor.removeFormat();
                        break;
                    }
                }
                break;
            case R.id.h1:
                if (this.owner.markdownMode) {
                    // insertAtLineStart looks back from the character before the cursor. For
                    // "ab\ncd" with the cursor at 5, the search starts at 4 and finds '\n' at 2,
                    // so "# " goes in at 3, giving "ab\n# cd". With the cursor at 0 on "abc", the
                    // search gives 0 and the prefix goes in at 0.
                    EditorToolbar.insertAtLineStart(this.owner.editText, "# ");
                    // Focus goes back to the markdown field after the popup so typing continues
                    // after the inserted prefix.
                    this.owner.editText.requestFocus();
                    break;
                }
                // In rich mode, h1 to h6 map to setHeading(1) to setHeading(6).
                RichEditor editor2 = this.owner.activity.getEditor();
                if (editor2 != null) {
                    editor2.setHeading(1);
                    break;
                }
                break;
            case R.id.h2:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "## ");
                    this.owner.editText.requestFocus();
                    break;
                }
                RichEditor editor3 = this.owner.activity.getEditor();
                if (editor3 != null) {
                    editor3.setHeading(2);
                    break;
                }
                break;
            case R.id.h3:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                RichEditor editor4 = this.owner.activity.getEditor();
                if (editor4 != null) {
                    editor4.setHeading(3);
                    break;
                }
                break;
            case R.id.h4:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "#### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                RichEditor editor5 = this.owner.activity.getEditor();
                if (editor5 != null) {
                    editor5.setHeading(4);
                    break;
                }
                break;
            case R.id.h5:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "##### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                RichEditor editor6 = this.owner.activity.getEditor();
                if (editor6 != null) {
                    editor6.setHeading(5);
                    break;
                }
                break;
            case R.id.h6:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "###### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                RichEditor editor7 = this.owner.activity.getEditor();
                if (editor7 != null) {
                    editor7.setHeading(6);
                    break;
                }
                break;
        }
        // Returns true for every item, so the popup treats each click as handled.
        return true;
    }
}
