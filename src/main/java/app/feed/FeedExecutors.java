package app.feed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The thread on which feeds load their pages, one load after another.
 */
public class FeedExecutors {

    public static final Executor feedExecutor = Executors.newSingleThreadExecutor();
}
