package app.ui4;

/**
 * How often the rate dialog comes back.
 */
public enum RateDialogMode {
    /**
     * Each time it is dismissed, the dialog waits longer before it shows again.
     */
    INCREMENTAL
}
