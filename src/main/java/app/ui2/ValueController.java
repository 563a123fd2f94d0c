package app.ui2;

import app.function.Supplier;
import app.lazy.ExceptionWrapper;

public abstract class ValueController {
    /**
     * Null until setValue is called.
     */
    private Supplier<ExceptionWrapper> value;
    public abstract void apply(float value);
    public abstract boolean isActive();

    public final void setValue(Supplier<ExceptionWrapper> value) {
        this.value = value;
    }

    public final Supplier<ExceptionWrapper> getValue() {
        return value;
    }
}
