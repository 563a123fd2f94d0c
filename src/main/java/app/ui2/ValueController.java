/*
 * Abstract holder for a Kotlin no-argument callback; subclasses implement apply(float) and
 * isActive().
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class ValueController {
    private Function0<Unit> value;
    public abstract void apply(float value);
    public abstract boolean isActive();

    public final void setValue(Function0<Unit> value) {
        this.value = value;
    }

    public final Function0<Unit> getValue() {
        return value;
    }
}
