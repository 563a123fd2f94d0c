/*
 * Pairs a text string with a boolean flag, both taken as given by the constructor.
 */
package app.holder;

public class TextFlagHolder {
    String text;

    public String getText() {
        return text;
    }

    public boolean getFlag() {
        return flag;
    }

    boolean flag;

    public TextFlagHolder(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

}
