/*
 * Holds one process-wide on/off switch in a static field that starts off and is changed through
 * enable and disable.
 */
package app.flags;

public class ToggleFlag {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        setEnabled(false);
    }

    public static void enable() {
        setEnabled(true);
    }

    private static void setEnabled(boolean enabled) {
        ToggleFlag.enabled = enabled;
    }
}
