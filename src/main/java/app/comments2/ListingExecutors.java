package app.comments2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The thread on which listings do their background work, one job after another.
 */
public class ListingExecutors {

    public static final Executor executor = Executors.newSingleThreadExecutor();
}
