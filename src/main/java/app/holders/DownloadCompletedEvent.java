package app.holders;

import java.io.File;

/**
 * A finished download: the url it came from and the path of the file written.
 */
public class DownloadCompletedEvent {
    private final String url;
    private final String path;

    public DownloadCompletedEvent(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return new File(path);
    }
}
