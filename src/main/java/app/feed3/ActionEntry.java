/*
 * Holds one labelled action with a priority and a Context. Equality and hashing use the label,
 * priority and context but not the Runnable, so two entries that differ only in their action
 * compare equal.
 */
package app.feed3;

import android.content.Context;

import java.util.Objects;

public class ActionEntry {
    private int priority;
    private String label;
    private Runnable action;
    private Context context;

    public ActionEntry(String label, int priority, Runnable action, Context context) {
        this.priority = priority;
        this.label = label;
        this.action = action;
        this.context = context;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public Runnable getAction() {
        return action;
    }

    /**
     * The action is left out of the comparison, so a SubredditHeader rebuilt with fresh Runnables
     * but the same labels still compares equal, and HeaderViewModel's distinctUntilChanged filter
     * drops it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActionEntry that = (ActionEntry) o;
        return priority == that.priority &&
                Objects.equals(label, that.label) &&
                Objects.equals(context, that.context);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, priority, context);
    }
}
