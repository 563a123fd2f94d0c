/*
 * Subclass of ContentItem that adds no members of its own.
 */
package app.joey.Tutorial;

import app.model.ContentItem;

public class TutorialBase extends ContentItem {
}
