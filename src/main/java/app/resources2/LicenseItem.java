package app.resources2;

/**
 * One credit on the licence screen: what is credited, its owner or source, and where its licence
 * can be read.
 */
public class LicenseItem {
    private final String title;
    private final String owner;
    private final String url;

    public LicenseItem(String title, String owner, String url) {
        this.title = title;
        this.owner = owner;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    public String getUrl() {
        return url;
    }
}
