/*
 * Singleton front for snapshot delivery. Snapshots marked IFlowDirectly reach the listener on the
 * caller's thread. All others go to a five-worker FlowPool that keeps each id in order. Nothing is
 * delivered until setListener gets a non-null listener, and setting null drops later snapshots.
 */
package download.messages;

import com.liulishuo.filedownloader.message.MessageSnapshot;

public class MessageFlow
{
    /**
     * Replaced as a whole by setListener; volatile so that dispatch on another thread sees the new
     * pool.
     */
    private volatile FlowPool flowPool;
    private volatile MessageListener listener;

    public static MessageFlow getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public void dispatch(MessageSnapshot snapshot)
    {
        // Direct messages skip the worker pool and go straight to the listener
        if (snapshot instanceof com.liulishuo.filedownloader.message.IFlowDirectly)
        {
            // Read once into a local so a concurrent setListener(null) cannot clear it between the
            // check and the call.
            final MessageListener currentListener = listener;
            if (currentListener != null)
            {
                currentListener.onMessage(snapshot);
            }
            return;
        }
        final FlowPool currentPool = flowPool;
        if (currentPool != null)
        {
            currentPool.dispatch(snapshot);
            return;
        }
    }

    public void setListener(MessageListener listener)
    {
        this.listener = listener;
        if (listener == null)
        {
            flowPool = null;
        }
        else
        {
            // Each non-null listener gets a fresh pool of five workers, replacing any previous
            // pool reference.
            flowPool = new FlowPool(5, listener);
        }


    }


    /**
     * The holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    public static final class InstanceHolder
    {


        private static final MessageFlow INSTANCE = new MessageFlow();

    }

    public interface MessageListener
    {
        void onMessage(MessageSnapshot snapshot);
    }



}
