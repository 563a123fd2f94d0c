package app.task;

/**
 * One unit of work, run on a TaskWorker thread; an exception thrown from execute is recorded and the
 * worker moves on.
 */
public abstract class Task2
{
    public abstract void execute();
}
