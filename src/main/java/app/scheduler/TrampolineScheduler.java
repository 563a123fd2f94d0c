/*
 * Runs RxJava tasks on the calling thread instead of on a pool. Direct scheduling runs the task at
 * once, or first sleeps the calling thread for the delay. Each worker keeps a priority queue
 * ordered by due time and then by arrival order. The first schedule call on a worker drains that
 * queue in a loop; schedule calls made while the loop is running only enqueue and return. Delayed
 * worker tasks are wrapped so that they sleep until their due time and skip running once the
 * worker is disposed.
 */
package app.scheduler;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Schedules work on the current thread. Tasks given to a worker while it is
 * already running are queued and executed in due-time order once the running
 * task returns.
 */
public final class TrampolineScheduler extends Scheduler {
    private static final TrampolineScheduler instance = new TrampolineScheduler();

    TrampolineScheduler() {
    }

    /**
     * Returns the shared instance that runs tasks on the current thread,
     * delayed or immediately.
     * @return the shared instance
     */
    public static TrampolineScheduler getInstance() {
        return instance;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        try {
            // Blocks the caller for the whole delay. On interrupt the flag is restored, the error
            // is reported, and the task does not run.
            unit.sleep(delay);
            RxJavaPlugins.onSchedule(run).run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    static final class TimedRunnable implements Comparable<TimedRunnable> {
        final Runnable run;
        final long execTime;
        final int count;

        volatile boolean disposed;

        TimedRunnable(Runnable run, Long execTime, int count) {
            this.run = run;
            this.execTime = execTime;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable o) {
            // Ties on due time fall back to the arrival counter, keeping FIFO order. Example: two
            // tasks due at 100 with counts 3 and 4 run 3 first.
            int result = ObjectHelper.compare(execTime, o.execTime);
            if (result == 0) {
                return ObjectHelper.compare(count, o.count);
            }
            return result;
        }
    }

    static final class SleepingRunnable implements Runnable {
        private final Runnable decoratedRun;
        private final TrampolineWorker worker;
        private final long execTime;

        SleepingRunnable(Runnable decoratedRun, TrampolineWorker worker, long execTime) {
            this.decoratedRun = decoratedRun;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // Disposal is checked both before and after sleeping, so a worker disposed during the
            // wait does not run the task.
            if (worker.disposed) {
                return;
            }

            // A due time already past gives a zero or negative delay, so the task runs without
            // sleeping.
            long delay = execTime - worker.now(TimeUnit.MILLISECONDS);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(e);
                    return;
                }

            }

            if (worker.disposed) {
                return;
            }

            decoratedRun.run();
        }
    }

    static final class TrampolineWorker extends Scheduler.Worker {
        final PriorityBlockingQueue<TimedRunnable> queue =
                new PriorityBlockingQueue<TimedRunnable>();

        /**
         * Counts enqueue calls not yet accounted for by the drain loop; only the call that raises
         * it from 0 drains.
         */
        private final AtomicInteger wip = new AtomicInteger();

        /**
         * Supplies the arrival order used to break ties between equal due times.
         */
        final AtomicInteger counter = new AtomicInteger();

        volatile boolean disposed;

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // Only sets the flag; the drain loop clears the queue the next time it checks.
            disposed = true;
        }

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // The delay is converted to an absolute due time in milliseconds, which orders the
            // task in the queue.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        Disposable enqueue(Runnable action, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            TimedRunnable timedRunnable =
                    new TimedRunnable(action, execTime, counter.incrementAndGet());

            queue.add(timedRunnable);

            // Example: task A enqueued at wip 0 drains, and while running it schedules B, raising
            // wip to 2. The loop runs B, then finds the queue empty, subtracts 1 to get 1 and
            // polls again. It then subtracts 1 more to reach 0 and returns.
            if (wip.getAndIncrement() == 0) {
                int missed = 1;

                for (; ; ) {
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }

                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                        continue;
                    }

                    // Tasks cancelled through their disposable are skipped if they were already
                    // polled.
                    if (!polled.disposed) {
                        polled.run.run();
                    }
                }
            }

            // Only nested calls reach this point; their task is still queued, so the returned
            // disposable can mark it cancelled and remove it.
            return Disposables.fromRunnable(new AppendToQueueTask(timedRunnable));
        }

        final class AppendToQueueTask implements Runnable {
            final TimedRunnable task;

            AppendToQueueTask(TimedRunnable task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.disposed = true;
                queue.remove(task);
            }
        }
    }
}
