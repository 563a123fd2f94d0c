/*
 * Has no members, so an instance holds no state beyond its type.
 */
package events;

public class SwipeAnimationFinished {
}
