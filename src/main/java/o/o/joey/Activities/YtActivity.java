/*
 * Subclasses VActivity only to make areAdsDisabled return true unconditionally.
 */
package o.o.joey.Activities;

public class YtActivity extends VActivity {
    @Override
    public boolean areAdsDisabled() {
        return true;
    }
}
