package app.model;

/**
 * The type key defaults to the runtime class's canonical name.
 */
public class ContentItem implements app.items.PagerItem {

    public String getTypeName() {
        // The canonical name is something like "app.model.PostItem"
        return getClass().getCanonicalName();
    }
}
