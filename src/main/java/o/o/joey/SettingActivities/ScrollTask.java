/*
 * Scrolls the activity's scroll view vertically to the offset held by the given ScrollRestorer,
 * keeping x at zero.
 */
package o.o.joey.SettingActivities;

class ScrollTask implements Runnable {
    final ScrollRestorer restorer;

    ScrollTask(ScrollRestorer restorer) {

        this.restorer = restorer;
    }

    @Override
    public void run() {
        restorer.activity.scrollView.scrollTo(0, restorer.scrollY);
    }
}
