/*
 * Wraps one string, kept as passed and returned by getText.
 */
package app.holder;

public class TextHolder {
    String text;

    public String getText() {
        return text;
    }

    public TextHolder(String text) {
        this.text = text;
    }
}
