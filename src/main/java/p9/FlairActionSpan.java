/*
 * Extends the inline pill span with a flair template and the post or comment it belongs to.
 * Setting a flair copies the flair's text and background colour into the pill. Every instance is
 * drawn with rounded ends.
 */
package p9;

import android.content.Context;

import net.dean.jraw.models.FlairTemplate;
import net.dean.jraw.models.PublicContribution;

/**
 * A moderator-set flair drawn in its own background colour, for the contribution it belongs to.
 */
public class FlairActionSpan extends InlineFlairSpan {

    private FlairTemplate flair;
    private PublicContribution contribution;

    public FlairActionSpan(Context context, int mode) {
        super(context, mode);
        setRounded(true);
    }

    public void setFlair(FlairTemplate flair) {
        this.flair = flair;
        // A null flair is still stored, but the pill keeps its previous text and colour.
        if (flair != null) {
            setText(flair.getText());
            setBackgroundColor(flair.getBackgroundColor());
        }
    }

    public void setContribution(PublicContribution contribution) {
        this.contribution = contribution;
    }
}
