/*
 * Exposes one object via getTarget; Describable redeclares toString.
 */
package app.init;

public interface TargetHolder {
    Object getTarget();

    interface Describable {
        @Override
        String toString();
    }
}
