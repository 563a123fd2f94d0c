/*
 * Polls shouldWait up to maxRuns times, reposting itself through UiHelper.postDelayed after
 * delayMillis while it holds, and calls onFinished on the first false; once runCount passes
 * maxRuns, runs do nothing.
 */
package app.util5;

abstract public class DelayedRetryTask implements Runnable {
    final int maxRuns;
    int runCount = 0;
    final long delayMillis;

    public DelayedRetryTask(final int maxRuns, final long delayMillis) {
        this.maxRuns = maxRuns;
        this.delayMillis = delayMillis;
    }

    abstract protected boolean shouldWait();

    abstract protected void onFinished();

    @Override
    public void run() {
        ++runCount;

        if (runCount > maxRuns)
            return;

        if (shouldWait()) {
            UiHelper.postDelayed(this, delayMillis);
        } else {
            onFinished();
        }
    }
}
