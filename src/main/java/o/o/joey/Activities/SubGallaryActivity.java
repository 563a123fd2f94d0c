/*
 * Subclass of GallaryActivity with no members of its own; all behaviour is inherited.
 */
package o.o.joey.Activities;

public class SubGallaryActivity extends GallaryActivity {
}
