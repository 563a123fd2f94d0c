package app.model;

/**
 * Stands at the end of a list of cards; holds no data.
 */
public class Placeholder extends ContentItem {

}
