/*
 * Creates daemon threads named by formatting the pattern with a counter that starts at 1, so
 * "worker-%d" yields worker-1, worker-2 and so on.
 */
package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String nameFormat;

    public NamedThreadFactory(String namePattern) {
        this.nameFormat = namePattern;
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, String.format(this.nameFormat, this.threadNumber.getAndIncrement()));
        // Daemon threads do not keep the JVM running once other threads finish.
        thread.setDaemon(true);
        return thread;
    }
}
