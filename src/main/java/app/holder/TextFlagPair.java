/*
 * Holds text and a flag in final fields; the constructor's enabled argument becomes flag.
 */
package app.holder;

public class TextFlagPair {
    private final String text;
    private final boolean flag;

    public String getText() {
        return text;
    }

    public TextFlagPair(String text, boolean enabled) {
        this.text = text;
        this.flag = enabled;
    }

}
