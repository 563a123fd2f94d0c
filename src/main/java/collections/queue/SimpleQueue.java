/*
 * Minimal queue contract: offer, a poll that may throw, emptiness check, clear.
 */
package collections.queue;

public interface SimpleQueue<T>
{
	boolean offer(T object);
	T poll() throws Exception;
	boolean isEmpty();
	void clear();
}
