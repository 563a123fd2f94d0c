/*
 * Subclass of GallaryActivity with no added or overridden members.
 */
package o.o.joey.Activities;

public class MultiGallaryActivity extends GallaryActivity {
}
