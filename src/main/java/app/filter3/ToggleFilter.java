/*
 * Adds a display name and an enable flag on top of the post filter contract.
 */
package app.filter3;

public abstract class ToggleFilter extends SubmissionFilter {

    public abstract String getDisplayName();

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isEnabled();
}
