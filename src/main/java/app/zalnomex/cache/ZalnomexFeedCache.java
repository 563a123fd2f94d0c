package app.zalnomex.cache;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Items of the GIF host kept on the device.
 */
public interface ZalnomexFeedCache {

    /**
     * @return the stored item, or null when none has that id
     */
    Zalnomex getZalnomex(String gfyId);
}
