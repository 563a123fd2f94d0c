/*
 * Adds nothing, so its type name is its own canonical class name.
 */
package app.model;

public class EmptyItem extends ContentItem {

}
