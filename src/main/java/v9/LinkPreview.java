/*
 * Holds a link's title, date, author and thumbnail URIs as passed to the constructor; the getters
 * return the stored references, including the same thumbnail array, without copying.
 */
package v9;

import android.net.Uri;

import java.util.Date;

public class LinkPreview {

    Date date;
    String title;
    String author;
    Uri[] thumbnails;

    public LinkPreview(final String title, final Date date, final String author,
                       final Uri[] thumbnails) {
        this.date = date;
        this.title = title;
        this.author = author;
        this.thumbnails = thumbnails;
    }

    public Date getDate() {
        return date;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public Uri[] getThumbnails() {
        return thumbnails;
    }
}
