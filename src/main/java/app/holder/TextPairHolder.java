/*
 * Holds two strings in order, storing the first constructor argument as first and the second as
 * second.
 */
package app.holder;

public class TextPairHolder {
    String first;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    String second;

    public TextPairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
