package app.article;

/**
 * A fetched article: its title and its body HTML.
 */
public class FetchResult {
    private final String title;
    private final String body;

    public FetchResult(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
