/*
 * Consumer thread for a TaskQueue. It blocks on the shared queue for the next task, then holds
 * that task while the paused flag is set, then runs it. An interrupt ends the loop, and any other
 * throwable from a task is recorded and the loop continues with the next task.
 */
package app.task;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.BlockingQueue;

import app.util5.ErrorMessageSanitizer;

public class TaskWorker extends Thread
{
    private BlockingQueue<Task2> queue;
    /**
     * Read and written only while holding this thread's monitor.
     */
    private boolean paused;

    public TaskWorker( BlockingQueue<Task2> queue )
    {
        this.queue = queue;
    }

    private synchronized boolean isPaused()
    {
        return paused;
    }

    public void pause()
    {
        synchronized ( this )
        {
            paused = true;
        }
    }

    public void unpause()
    {
        synchronized ( this )
        {
            paused = false;
            notifyAll();
        }
    }

    @Override
    public void run()
    {
        while ( !Thread.currentThread().isInterrupted() )
        {
            try
            {
                Task2 task = queue.take();

                synchronized ( this )
                {
                    // wait releases the monitor so unpause can take it. Looping rechecks the flag
                    // after every wakeup, including spurious ones.
                    while ( isPaused() )
                    {
                        wait();
                    }
                }

                // A task taken but interrupted before running is dropped without executing.
                if ( Thread.currentThread().isInterrupted() )
                {
                    return;
                }

                if ( task != null )
                {
                    task.execute();
                }
            }
            catch ( InterruptedException e )
            {
                // Restoring the flag makes the while condition false, so the thread ends after
                // take or wait is interrupted.
                Thread.currentThread().interrupt();
            }
            catch ( Throwable e )
            {
                FirebaseCrashlytics.getInstance().recordException( ErrorMessageSanitizer.sanitize( e ) );
            }
        }
    }
}
