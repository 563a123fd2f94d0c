/*
 * Runs tasks one at a time, in order, on a single TaskWorker thread that the constructor starts,
 * fed from a shared LinkedBlockingDeque. enqueue adds at the tail and enqueueFirst at the head.
 * remove, removeAll and getTasks see only tasks still waiting. pause and resume toggle the
 * worker's flag, and stop interrupts the worker. Most queue failures are sanitized and recorded to
 * Crashlytics rather than thrown.
 */
package app.task;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import app.util5.ErrorMessageSanitizer;

public class TaskQueue
{
    private LinkedBlockingDeque<Task2> queue;
    private TaskWorker worker;
    private int priority;
    private String name;

    public TaskQueue( String name )
    {
        this( name, Thread.NORM_PRIORITY );
    }

    public TaskQueue( String name, int priority )
    {
        this.name = name;
        this.priority = priority;

        queue = new LinkedBlockingDeque<>();
        worker = new TaskWorker( queue );
        // Thread.setPriority throws IllegalArgumentException for a priority outside MIN_PRIORITY
        // to MAX_PRIORITY.
        worker.setPriority( priority );
        worker.setName( name );

        // The worker starts at once, so tasks added later run without any further call.
        worker.start();
    }

    public void enqueue( Task2 task )
    {
        if ( task == null )
        {
            return;
        }

        try
        {
            // The deque is unbounded, so add does not fail for lack of capacity.
            queue.add( task );
        }
        catch ( Throwable e )
        {
            FirebaseCrashlytics.getInstance().recordException( ErrorMessageSanitizer.sanitize( e ) );
        }
    }

    public void enqueueFirst( Task2 task )
    {
        if ( task == null )
        {
            return;
        }

        try
        {
            // The task goes to the head, so the worker takes it before every task already waiting.
            queue.addFirst( task );
        }
        catch ( Throwable e )
        {
        }
    }

    public void enqueueAll( List<Task2> tasks )
    {
        if ( tasks == null || tasks.isEmpty() )
        {
            return;
        }

        try
        {
            // A null element makes the deque throw NullPointerException, which is recorded here.
            queue.addAll( tasks );
        }
        catch ( Throwable e )
        {
            FirebaseCrashlytics.getInstance().recordException(  ErrorMessageSanitizer.sanitize( e ) );
        }
    }

    public List<Task2> getTasks()
    {
        // Returns a snapshot copy; the task currently executing is not included, because take
        // already removed it.
        return new ArrayList<>( queue );
    }

    public void pause()
    {
        synchronized ( this )
        {
            // A running task finishes first. The worker checks the flag after take, so the next
            // task is already out of the queue and waits there, invisible to getTasks and remove,
            // until resume.
            worker.pause();
        }
    }

    public boolean remove( Task2 task )
    {
        if ( task == null )
        {
            return false;
        }

        try
        {
            // Returns false if the worker has already taken the task; removal matches by equals.
            return queue.remove( task );
        }
        catch ( Throwable e )
        {
            FirebaseCrashlytics.getInstance().recordException( ErrorMessageSanitizer.sanitize( e ) );
        }

        return false;
    }

    public void removeAll( List<Task2> tasks )
    {
        if ( tasks == null || tasks.isEmpty() )
        {
            return;
        }

        try
        {
            queue.removeAll( tasks );
        }
        catch ( Throwable e )
        {
            FirebaseCrashlytics.getInstance().recordException(  ErrorMessageSanitizer.sanitize( e ) );
        }
    }

    public void resume()
    {
        synchronized ( this )
        {
            synchronized ( worker )
            {
                // unpause calls notifyAll, waking the worker if it is waiting in its pause loop.
                worker.unpause();
            }
        }
    }

    public void stop()
    {
        synchronized ( this )
        {
            // Interrupting sets the worker's flag, or breaks its take or wait with
            // InterruptedException, and its loop then ends; a task already executing is not
            // stopped by this.
            worker.interrupt();
            worker.interrupt();
        }
    }
}
