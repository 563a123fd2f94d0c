package u9;

/**
 * Marks a view that slides out of the way while the content scrolls down and comes back when it
 * scrolls up.
 */
public interface BehaviorAware {
}
