/*
 * Restores a saved scroll offset on the activity's scroll view by posting a ScrollTask, but only
 * when the offset is above zero.
 */
package o.o.joey.SettingActivities;

class ScrollRestorer implements Runnable {
    final ThemeSettingsNew activity;
    final int scrollY;

    ScrollRestorer(ThemeSettingsNew activity, int scrollY) {

        this.activity = activity;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        if (scrollY > 0) {
            activity.scrollView.post(new ScrollTask(this));
        }
    }
}
