/*
 * Builds ThreadPoolExecutor instances whose threads are named through NamedThreadFactory. Fixed
 * pools run at most count threads, queue extra tasks and let even core threads exit after 15 idle
 * seconds; cached pools grow on demand and shrink back to zero.
 */
package app.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

  static class NamedThreadFactory implements ThreadFactory {
    private final static AtomicInteger poolCount = new AtomicInteger(1);
    /**
     * Per-factory counter starting at 1, so one pool's threads are named with the prefix followed
     * by 1, 2, 3 and so on.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    private final ThreadGroup group;
    private final String namePrefix;

    NamedThreadFactory(final String poolName) {
      ThreadGroup holder = Thread.currentThread().getThreadGroup();
      group = holder;
      namePrefix = com.liulishuo.filedownloader.util.FileDownloadUtils.getThreadPoolName(poolName);
    }

    @Override
    public Thread newThread(Runnable r) {
      final Thread thread;
      thread = new Thread(group, r,
          namePrefix + threadCount.getAndIncrement(),
          0);

      // A new thread inherits daemon status and priority from the creating thread, so both are
      // reset to non-daemon and NORM_PRIORITY.
      if (thread.isDaemon()) {
        thread.setDaemon(false);
      }
      if (thread.getPriority() != Thread.NORM_PRIORITY) {
        thread.setPriority(Thread.NORM_PRIORITY);
      }

      return thread;
    }
  }

  public static ThreadPoolExecutor newFixedPool(final int count, final String name) {
    return newFixedPoolWithQueue(count, new LinkedBlockingQueue<>(), name);
  }

  public static ThreadPoolExecutor newFixedPoolWithQueue(final int count, final LinkedBlockingQueue<Runnable> queue, final String name) {
    final ThreadPoolExecutor executor;
    // With core and maximum both equal to count, extra tasks wait in the queue instead of starting
    // threads; a count below 1 makes the constructor throw IllegalArgumentException.
    executor = new ThreadPoolExecutor(count, count,
        15L, TimeUnit.SECONDS,
        queue,
        new NamedThreadFactory(name));
    // Lets the pool drop to zero threads when idle; this relies on the positive 15-second
    // keep-alive set above.
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  /**
   * Threads that stay idle for 15 seconds are released.
   */
  public static ThreadPoolExecutor newCachedPool(final String name) {
    // SynchronousQueue stores no tasks, so each submit goes to an idle thread or starts a new one.
    return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
        15L, TimeUnit.SECONDS,
        new SynchronousQueue<>(),
        new NamedThreadFactory(name));
  }
}
