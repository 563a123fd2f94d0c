package ui;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The contexts that screens hold on to, held weakly. A screen whose view is gone releases its
 * context.
 */
public class ContextRegistry {
    private static ContextRegistry instance;

    private final Set<Context> contexts = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    public static synchronized ContextRegistry getInstance() {
        if (instance == null) {
            instance = new ContextRegistry();
        }
        return instance;
    }

    public synchronized void release(Context context) {
        if (context != null) {
            contexts.remove(context);
        }
    }
}
