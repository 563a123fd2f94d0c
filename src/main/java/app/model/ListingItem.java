/*
 * Wraps a CommentList, and its type name is the listing's last id rather than a class name.
 */
package app.model;

import app.comments2.CommentList;

public class ListingItem extends ContentItem {
    public ListingItem(CommentList listing) {
        this.listing = listing;
    }

    @Override
    public String getTypeName() {
        return listing.getLastId();
    }

    private CommentList listing;

    public CommentList getListing() {
        return listing;
    }
}
