package collections.queue;

import resources.ResourceHandle;

/**
 * Joins a limited queue with ResourceHandle and declares no members of its own.
 */
public interface ExtendedQueue<T> extends CapacityQueue<T>, ResourceHandle
{
}
