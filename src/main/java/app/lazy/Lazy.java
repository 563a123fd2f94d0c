/*
 * Contract for a value that can report whether it has been computed yet.
 */
package app.lazy;

public interface Lazy<T> {

   T getValue();

   boolean isInitialized();
}
