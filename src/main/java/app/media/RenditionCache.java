/*
 * Lazily created singleton holding two concurrent maps keyed by string, one of arbitrary objects
 * and one of pairs of HLS renditions. clear empties both.
 */
package app.media;

import android.util.Pair;

import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenditionCache {

    private static RenditionCache instance;

    private RenditionCache() {
    }

    public static RenditionCache getInstance() {
        if (instance == null) {
            instance = new RenditionCache();
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null keys and null values.
     */
    private Map<String, Object> objects = new ConcurrentHashMap<>();

    private Map<String, Pair<HlsMultivariantPlaylist.Rendition, HlsMultivariantPlaylist.Rendition>> renditions =
            new ConcurrentHashMap<>();

    public void clear() {
        objects.clear();
        renditions.clear();
    }

}
