/*
 * An empty event; its type alone carries the meaning.
 */
package app.holder;

public class SaveScrollEvent {
}
