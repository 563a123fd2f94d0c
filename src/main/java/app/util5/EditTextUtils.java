/*
 * Reads the caret position, a text slice and the caret's pixel coordinates from an EditText. Each
 * helper reports a problem with a sentinel instead of throwing: -1, null, or an array left
 * untouched.
 */
package app.util5;

import android.text.Layout;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * @return -1 if no cursor i.e. text is selected or caret is not in the view
     */
    public static int getCursorPosition(final EditText editText) {
        int cursorPosition = -1;
        if (editText != null) {
            final int startSelection = editText.getSelectionStart();
            final int endSelection = editText.getSelectionEnd();

            //do not return a selection
            if (startSelection == endSelection) {
                //return prompt position
                cursorPosition = startSelection;
            }
        }
        return cursorPosition;
    }

    public static String getTextRange(final EditText editText, final int startPosition, final int endPosition) {
        if (editText == null || startPosition < 0 || endPosition < 0 || startPosition >= endPosition || editText.getText() == null) {
            return null;
        }
        final String text = editText.getText().toString();
        if (text == null) {
            return null;
        }
        // The range is half-open: for "hello", positions 1 and 4 give "ell", while an end of 6 is
        // past the length and yields null.
        if (startPosition < text.length() && endPosition <= text.length()) {
            return text.substring(startPosition, endPosition);
        } else {
            return null;
        }
    }

    //(x,y) coordinates of cursor
    public static void getCursorCoordinates(final EditText txtContent, final float[] promptPosition) {
        if (txtContent != null && promptPosition != null && promptPosition.length >= 2) {
            final int curPos = txtContent.getSelectionStart();
            final Layout layout = txtContent.getLayout();
            // The layout is null before the first layout pass, and the array then keeps its old
            // values.
            if (layout == null) {
                return;
            }
            final int line = layout.getLineForOffset(curPos);
            final int baseline = layout.getLineBaseline(line);
            final int ascent = layout.getLineAscent(line);
            final float x = layout.getPrimaryHorizontal(curPos);
            // Ascent is negative, so baseline plus ascent is the top of the caret's line. Both
            // values are layout coordinates, without the view's padding or scroll.
            final float y = baseline + ascent;
            promptPosition[0] = x;
            promptPosition[1] = y;
        }
    }
}
