package app.text;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import o.o.joey.R;

import q8.EditorFragment;

/**
 * Turns the heading menu choice into markdown prefixes or rich editor calls. A null editor makes
 * any choice a no-op.
 */
class HeadingMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final HeadingButtonListener owner;

    HeadingMenuListener(HeadingButtonListener headingButtonListener) {
        this.owner = headingButtonListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // This item only exists in rich mode, so markdown mode does nothing here. editor.k()
            // is the same call the clear-format button uses.
            case R.id.clear_heading:
                if (!this.owner.markdownMode) {
                    EditorFragment editor = this.owner.activity.getEditor();
                    if (editor != null) {
                        editor.k();
                        break;
                    }
                }
                break;
            case R.id.h1:
                if (this.owner.markdownMode) {
                    // The prefix goes at the start of the cursor's line. For "ab\ncd" with the
                    // cursor at 5, the scan finds '\n' at 2 and inserts at 3, giving "ab\n# cd".
                    EditorToolbar.insertAtLineStart(this.owner.editText, "# ");
                    this.owner.editText.requestFocus();
                    break;
                }
                // In rich mode, h1 to h6 map to editor methods e, f, g, h, i and j in that order.
                EditorFragment editor2 = this.owner.activity.getEditor();
                if (editor2 != null) {
                    editor2.e();
                    break;
                }
                break;
            case R.id.h2:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "## ");
                    this.owner.editText.requestFocus();
                    break;
                }
                EditorFragment editor3 = this.owner.activity.getEditor();
                if (editor3 != null) {
                    editor3.f();
                    break;
                }
                break;
            case R.id.h3:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                EditorFragment editor4 = this.owner.activity.getEditor();
                if (editor4 != null) {
                    editor4.g();
                    break;
                }
                break;
            case R.id.h4:
                if (this.owner.markdownMode) {
                    // In markdown the number of '#' equals the heading level, always followed by
                    // one space.
                    EditorToolbar.insertAtLineStart(this.owner.editText, "#### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                EditorFragment editor5 = this.owner.activity.getEditor();
                if (editor5 != null) {
                    editor5.h();
                    break;
                }
                break;
            case R.id.h5:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "##### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                EditorFragment editor6 = this.owner.activity.getEditor();
                if (editor6 != null) {
                    editor6.i();
                    break;
                }
                break;
            case R.id.h6:
                if (this.owner.markdownMode) {
                    EditorToolbar.insertAtLineStart(this.owner.editText, "###### ");
                    this.owner.editText.requestFocus();
                    break;
                }
                EditorFragment editor7 = this.owner.activity.getEditor();
                if (editor7 != null) {
                    editor7.j();
                    break;
                }
                break;
        }
        // Every item, including unknown ids, counts as handled.
        return true;
    }
}
