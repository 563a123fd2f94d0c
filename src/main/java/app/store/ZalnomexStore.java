package app.store;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Where items of the GIF host are looked up by name.
 */
public interface ZalnomexStore {

    interface Finder {

        /**
         * @return the item, or null when none has that name
         */
        Zalnomex find(String name);
    }
}
