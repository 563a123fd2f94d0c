/*
 * Wraps a value given at construction as a Lazy that is always initialized and returns it
 * unchanged.
 */
package app.lazy;

import java.io.Serializable;

public final class InitializedLazy<T> implements Lazy<T>, Serializable {

   private final T value;

   public InitializedLazy(T value) {
      this.value = value;
   }

   @Override
   public T getValue() {
      return value;
   }

   @Override
   public boolean isInitialized() {
      return true;
   }

   public String toString() {
      // A null value prints as "null".
      return String.valueOf(getValue());
   }
}
