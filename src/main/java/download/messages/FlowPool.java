/*
 * dispatch picks a worker while holding the workers list's lock, records the snapshot's id on it,
 * then posts the snapshot to that worker's one-thread executor. When the task finishes, it calls
 * the listener and then removes one copy of that id under the same lock. The taskIds lists are the
 * only shared state, and they act as reference counts. A worker stays bound to an id while any
 * snapshot with that id is still pending, and is free for any id once its list is empty.
 */
package download.messages;

import app.download.ThreadPools;

import com.liulishuo.filedownloader.message.MessageSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Routes snapshots to single-thread workers, so all messages with the same getId() run in order on
 * one thread.
 */
public class FlowPool
{
    /**
     * One worker per index in creation order; the list object is also the lock that guards every
     * worker's taskIds. No shown code adds or removes workers after construction.
     */
    private final List<FlowWorker> workers;
    private final MessageFlow.MessageListener listener;

    FlowPool(int workerCount, MessageFlow.MessageListener listener)
    {
        this.listener = listener;
        this.workers = new ArrayList<>();

        for (int i = 0; i < workerCount; i++)
        {
            workers.add(new FlowWorker(i));
        }
    }

    public void dispatch(MessageSnapshot snapshot)
    {
        FlowWorker flow = null;
        try
        {
            synchronized (workers)
            {

                // Keep messages of the same task on the worker already handling it
                final int id = snapshot.getId();
                for (FlowWorker worker : workers)
                {
                    if (worker.taskIds.contains(id))
                    {
                        flow = worker;
                        break;
                    }
                }

                // Otherwise take an idle worker, or the one with the fewest tasks
                if (flow == null)
                {
                    // Zero means no candidate yet. An empty worker never reaches the comparison,
                    // because the check above takes it first.
                    int score = 0;

                    for (FlowWorker worker : workers)
                    {

                        if (worker.taskIds.size() <= 0)
                        {
                            flow = worker;
                            break;
                        }

                        // Example: task counts 2, 1, 3 give score 2 (first worker), then 1 (second
                        // worker); 3 is not smaller, so the second worker wins.
                        if (score == 0 || worker.taskIds.size() < score)
                        {
                            score = worker.taskIds.size();
                            flow = worker;
                        }
                    }


                }

                // Recording the id before posting, while still locked, lets the next snapshot with
                // this id find this worker even if this one hasn't run yet.
                flow.addTaskId(id);
            }
        }
        finally
        {
            // Posting happens after the synchronized block has exited, so the lock is not held
            // when the snapshot is queued.
            flow.post(snapshot);
        }
    }

    public class FlowWorker
    {
        private final Executor executor;
        /**
         * Holds one entry per posted but unfinished snapshot, so duplicate ids are normal. It is
         * read and written only under the workers lock; dispatch calls addTaskId while holding it.
         */
        private final List<Integer> taskIds;

        public FlowWorker(final int id)
        {
            this.taskIds = new ArrayList<>();
            // A single thread runs this worker's snapshots strictly in posting order.
            this.executor = ThreadPools.newFixedPool(1, "Flow-" + id);
        }

        public void addTaskId(int taskId)
        {
            taskIds.add(taskId);
        }

        public void post(final MessageSnapshot snapshot)
        {

            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener runs before the id is removed, so snapshots with the same id
                    // that arrive meanwhile still route to this worker.
                    listener.onMessage(snapshot);
                    synchronized (workers)
                    {
                        // Integer.valueOf forces removal by value rather than by index, dropping
                        // exactly one occurrence.
                        taskIds.remove(Integer.valueOf(snapshot.getId()));
                    }
                }
            });
        }
    }
}
