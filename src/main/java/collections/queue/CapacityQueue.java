/*
 * Adds an int-returning limitTo(int limit) operation to the SimpleQueue contract.
 */
package collections.queue;

public interface CapacityQueue<T> extends SimpleQueue<T>
{
	int limitTo(int limit);
}
