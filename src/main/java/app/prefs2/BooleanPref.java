package app.prefs2;

import w5.j_2;

/**
 * A boolean preference whose value may be held after loading.
 */
public interface BooleanPref {

    /**
     * Null when no value is currently held.
     */
    Boolean getCachedValue();

    j_2<Boolean> getValue();

    j_2<Boolean> refresh(boolean value);
}
