package q9;

import app.ui3.TextSpanBase;

/**
 * Carries an award's text until a view is at hand to turn it into a flair span.
 */
public class AwardTextSpan extends TextSpanBase {

    public AwardTextSpan(String text) {
        super(text, false);
    }
}
