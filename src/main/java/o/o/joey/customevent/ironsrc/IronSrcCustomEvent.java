/*
 * Declares an empty class that @Keep shields from removal or renaming by code shrinkers.
 */
package o.o.joey.customevent.ironsrc;

import androidx.annotation.Keep;

@Keep
public class IronSrcCustomEvent {
}
