/*
 * Runs RxJava work on one ScheduledExecutorService that is created from a thread factory when the
 * scheduler is built. Direct tasks go straight to that executor. Workers share the executor, and
 * each worker tracks its own tasks in a CompositeDisposable so that disposing the worker cancels
 * them together. A task is submitted at once when its delay is zero or negative, and is scheduled
 * after the delay otherwise. When the executor rejects a task, the error is sent to
 * RxJavaPlugins.onError and an empty disposable is returned.
 */
package app.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.schedulers.RxThreadFactory;

/**
 * Scheduler that uses a single backing ScheduledExecutorService.
 */
public final class SingleScheduler extends Scheduler {

    static final ScheduledExecutorService PLACEHOLDER_EXECUTOR = Executors.newScheduledThreadPool(0);

    static final RxThreadFactory DEFAULT_FACTORY;

    final AtomicReference<ScheduledExecutorService> executor;
    final ThreadFactory threadFactory;

    static {
        PLACEHOLDER_EXECUTOR.shutdown();

        // Thread priority comes from the rx2.single-priority system property, default 5, clamped
        // into 1 to 10. For example, a value of 20 becomes 10 and a value of 0 becomes 1.
        DEFAULT_FACTORY = new RxThreadFactory("RxSingleScheduler", Math.max(1,
                Math.min(10, Integer.getInteger("rx2.single-priority", 5))),
                true);
    }

    public SingleScheduler() {
        this(DEFAULT_FACTORY);
    }

    public SingleScheduler(ThreadFactory threadFactory) {
        this.executor = new AtomicReference<ScheduledExecutorService>();
        this.threadFactory = threadFactory;
        // lazySet publishes the executor without a full volatile write; later reads go through
        // get().
        executor.lazySet(createExecutor(threadFactory));
    }

    static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return io.reactivex.internal.schedulers.SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Worker createWorker() {
        // Every worker receives the same executor, so all workers' tasks run on that one service.
        return new SingleWorker(executor.get());
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // The task passes through the RxJavaPlugins schedule hook before being wrapped.
        final Runnable task = RxJavaPlugins.onSchedule(run);
        io.reactivex.internal.schedulers.ScheduledDirectTask st = new io.reactivex.internal.schedulers.ScheduledDirectTask(task);

        try {
            Future<?> future = delay <= 0
                    ? executor.get().submit(st)
                    : executor.get().schedule(st, delay, unit);
            // Attaching the future lets disposing the returned task cancel the pending run.
            st.setFuture(future);
            return st;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    static final class SingleWorker extends Worker {

        final ScheduledExecutorService executor;
        final CompositeDisposable tasks;

        volatile boolean disposed;

        SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // Disposal happens once; later calls find the flag already set.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {

            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

            io.reactivex.internal.schedulers.ScheduledRunnable sr = new io.reactivex.internal.schedulers.ScheduledRunnable(decoratedRun, tasks);
            // Tracking each runnable in the worker's composite lets dispose() cancel every task it
            // still holds.
            tasks.add(sr);

            try {
                Future<?> f;
                if (delay <= 0) {
                    f = executor.submit((Callable<Object>) sr);
                } else {
                    f = executor.schedule((Callable<Object>) sr, delay, unit);
                }
                sr.setFuture(f);
            } catch (RejectedExecutionException ex) {
                // After a rejection the worker disposes itself, so its later schedule calls return
                // an empty disposable.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }

            return sr;
        }
    }
}
