package app.submission;

/**
 * An item of a pager of cards that shows a post.
 */
public interface CardItem {
}
