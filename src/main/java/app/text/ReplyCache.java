/*
 * Process-wide singleton mapping an id to a ReplyListener held through a WeakReference, so the
 * cache alone does not keep a listener alive. get returns null for a null or unknown id and for a
 * listener already collected. Entries are never removed, and putting an existing id replaces its
 * listener.
 */
package app.text;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import o.o.joey.Activities.ReplyActivity;

public class ReplyCache
{
    private final static ReplyCache instance = new ReplyCache();

    Map<String, WeakReference<ReplyActivity.ReplyListener>> cache = new HashMap<>();

    private ReplyCache()
    {
    }

    public static ReplyCache getInstance()
    {
        return instance;
    }

    public ReplyActivity.ReplyListener get( String id )
    {
        // HashMap accepts a null key in put, but such an entry can never be read back because of
        // this check.
        if ( id == null )
        {
            return null;
        }

        if ( cache.containsKey( id ) )
        {
            // Returns null once the listener has been garbage-collected, although the entry stays
            // in the map.
            return cache.get( id ).get();
        }

        return null;
    }

    public void put( String id, ReplyActivity.ReplyListener l )
    {
        cache.put( id, new WeakReference<>( l ) );
    }
}
