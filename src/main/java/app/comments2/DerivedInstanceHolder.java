/*
 * Subclass of InstanceHolder with its own eagerly created instance; its static getInstance hides
 * the parent's.
 */
package app.comments2;

public class DerivedInstanceHolder extends InstanceHolder {
    private static DerivedInstanceHolder instance2 = new DerivedInstanceHolder();
    public static InstanceHolder getInstance() {
        return instance2;
    }
}
