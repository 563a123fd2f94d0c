/*
 * getPluginClasses always returns an empty immutable list, so there are no plugin classes to
 * register.
 */
package app.plugin;

import java.util.Collections;
import java.util.List;

public final class EmptyPluginList implements DatabaseConverters
{
    public static List<Class<?>> getPluginClasses()
    {
        return Collections.emptyList();
    }
}
