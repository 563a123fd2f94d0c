/*
 * A Contribution built on a JSON node from AdContributionWrapper.buildJsonNode instead of on API
 * data. It carries one text, an optional image URL and three label and Runnable pairs, for the
 * positive, negative and default buttons. Every field except hideDelay is fixed at construction.
 */
package o.o.joey.Tutorial;

import net.dean.jraw.models.Contribution;

import o.o.joey.Ad.AdContributionWrapper;

/**
 * A tutorial, message or warning card shown among the posts or comments of a list. It has up to
 * three buttons, each with its own action; after a tap the card hides once the hide delay (ms)
 * has passed.
 */
public class TutorialContributionWrapper extends Contribution {

    /**
     * Tells which kind of card to show; the wrapper itself treats all three kinds alike.
     */
    public enum Type {
        tutorial,
        vanilla_message,
        warning
    }

    private final Type type;
    private final String tutorialId;
    private final String imageUrl;
    private final CharSequence text;
    private final String positiveText;
    /**
     * The button whose label is positiveText runs this action; the negative and default pairs
     * below work the same way.
     */
    private final Runnable positiveAction;
    private final String negativeText;
    private final Runnable negativeAction;
    private final String defaultText;
    private final Runnable defaultAction;
    /**
     * The only mutable field. It is 0 until setShowDelay stores a value, in ms.
     */
    private int hideDelay;

    public TutorialContributionWrapper(Type type, String tutorialId, String imageUrl, CharSequence text,
                                       String positiveText, Runnable positiveAction,
                                       String negativeText, Runnable negativeAction,
                                       String defaultText, Runnable defaultAction) {
        // The superclass needs a JSON node to exist, so this card gets one from buildJsonNode.
        super(AdContributionWrapper.buildJsonNode());
        this.type = type;
        this.tutorialId = tutorialId;
        this.imageUrl = imageUrl;
        this.text = text;
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
        this.negativeText = negativeText;
        this.negativeAction = negativeAction;
        this.defaultText = defaultText;
        this.defaultAction = defaultAction;
    }

    public Type getType() {
        return type;
    }

    public String getTutorialId() {
        return tutorialId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CharSequence getText() {
        return text;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public Runnable getPositiveAction() {
        return positiveAction;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public Runnable getNegativeAction() {
        return negativeAction;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public Runnable getDefaultAction() {
        return defaultAction;
    }

    public int getHideDelay() {
        return hideDelay;
    }

    /**
     * Despite its name, this sets the hide delay that getHideDelay returns.
     */
    public void setShowDelay(int hideDelay) {
        this.hideDelay = hideDelay;
    }
}
