/*
 * Wraps one body string, kept as passed to the constructor, null included.
 */
package app.holder;

public class BodyHolder {
    String body;

    public String getBody() {
        return body;
    }

    public BodyHolder(String body) {
        this.body = body;
    }

}
