/*
 * Holds one URL string as passed to the constructor.
 */
package app.holder;

public class UrlHolder {
    String url;

    public String getUrl() {
        return url;
    }

    public UrlHolder(String url) {
        this.url = url;
    }

}
