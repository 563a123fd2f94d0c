package app.preview;

/**
 * What a link preview shows: a title and an image URL, either of which may be empty.
 */
public class PreviewResult {

    private final String title;
    private final String imageUrl;

    public PreviewResult(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
