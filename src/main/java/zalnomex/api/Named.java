/*
 * Single-method contract for a string name; RecentFeed satisfies it with a method reference.
 */
package zalnomex.api;

public interface Named {

    String getName();
}
