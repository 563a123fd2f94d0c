/*
 * Builds a plain-text ClipData for the clipboard; when ThresholdGate.refreshGate() returns true,
 * both the label and the text first pass through BadWordFilter.censorSequence with the true flag.
 */
package app.util5;

import android.content.ClipData;

import app.censor.BadWordFilter;
import app.censor.ThresholdGate;

public class ClipUtils {

    public static ClipData createClip(CharSequence label, CharSequence text) {
        if(ThresholdGate.getInstance().refreshGate() == true) {
            return ClipData.newPlainText(
                    BadWordFilter.getInstance().censorSequence(label, true),
                    BadWordFilter.getInstance().censorSequence(text, true));
        }
        else {
            return ClipData.newPlainText(label, text);
        }
    }
}
