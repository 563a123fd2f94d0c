/*
 * Keeps one eagerly created instance that getInstance returns.
 */
package app.comments2;

public class InstanceHolder {
    private static InstanceHolder instance = new InstanceHolder();

    public static InstanceHolder getInstance() {
        return instance;
    }
}
