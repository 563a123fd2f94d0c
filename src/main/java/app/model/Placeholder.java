package app.model;

import app.items.EndCardItem;

/**
 * Stands at the end of a list of cards; holds no data.
 */
public class Placeholder extends EndCardItem {

}
