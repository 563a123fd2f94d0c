/*
 * Wraps one OriginalContentType value from the jraw paginators package, returned by getItem.
 */
package app.holder;
import net.dean.jraw.paginators.OriginalContentType;


public class ItemHolder {
    OriginalContentType item;

    public OriginalContentType getItem() {
        return item;
    }

    public ItemHolder(OriginalContentType item) {
        this.item = item;
    }
}
