package w9;

/**
 * Switches fixed when the app is built.
 */
public class BuildFlags {
    /**
     * The post layout menu opens the full layout options rather than the post type dialog.
     */
    public static final boolean layoutOptionsEnabled = true;
}
