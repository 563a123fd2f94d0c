/*
 * Declares a boolean setting that exposes a cached value, an observable read and an observable
 * write.
 */
package app.prefs2;

import io.reactivex.Observable;

public interface BooleanPref {

    Boolean getCachedValue();

    Observable<Boolean> getValue();

    Observable<Boolean> refresh(boolean value);
}
