/*
 * isEnabled returns true on every call.
 */
package app.util2;

public class CapabilityCheck {
    public static boolean isEnabled() {
        return true;
    }
}
