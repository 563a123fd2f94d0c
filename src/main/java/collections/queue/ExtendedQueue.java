package collections.queue;

import io.reactivex.disposables.Disposable;

/**
 * Joins a limited queue with Disposable and declares no members of its own.
 */
public interface ExtendedQueue<T> extends CapacityQueue<T>, Disposable
{
}
