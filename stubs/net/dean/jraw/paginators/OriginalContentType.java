// Stand-in for the fork's original-content categories: the tabs of the OC listing (/original/{category}).
package net.dean.jraw.paginators;

public enum OriginalContentType {
    ALL("All"),
    ART("Art"),
    MUSIC("Music"),
    GAMING("Gaming"),
    VIDEOS("Videos"),
    WRITING("Writing");

    private final String displayName;

    OriginalContentType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
