/*
 * Keeps the constructor's name argument in text and its state argument in flag.
 */
package app.holder;

public class NameFlagHolder {
    String text;

    public String getText() {
        return text;
    }

    boolean flag;

    public NameFlagHolder(String name, boolean state) {
        text = name;
        flag = state;
    }

}
