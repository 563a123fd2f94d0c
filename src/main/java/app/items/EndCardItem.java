package app.items;

import app.model.ContentItem;

/**
 * The card that stands after the last page of a pager; holds no data.
 */
public class EndCardItem extends ContentItem implements PagerItem {
}
