/*
 * Declares an empty class, marked @Keep so code shrinkers keep it and its name.
 */
package o.o.joey.customevent.Snap;

import androidx.annotation.Keep;

@Keep
public class SnapCustomEvent {
}
