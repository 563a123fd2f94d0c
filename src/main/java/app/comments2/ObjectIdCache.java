package app.comments2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

/*
        Keeps ids stable for objects and hands out a fresh id whenever a requested id
        is already mapped to another object, so ids in use never collide.
        Objects are held weakly and may be garbage collected.
*/
public class ObjectIdCache {

    /**
     * Keys are held weakly, and lookup goes by equals(), so two equal objects share one id.
     */
    private WeakHashMap<Object, Long> objectIds = new WeakHashMap<>();
    /**
     * The values are weak references, so an entry can stay here after its object is collected, and
     * its id still counts as taken.
     */
    private HashMap<Long, WeakReference<Object>> objectsById = new HashMap<>();

    /**
     * Draws ids from System.nanoTime() until one has no entry in objectsById; the claimed id plays
     * no part in the result.
     */
    private long nextFreeId(long claimedId) {
        // keep drawing new ids until one is not in use
        long newId = System.nanoTime();
        while (true) {
            if (!objectsById.containsKey(newId)) {
                break;
            }
            newId = System.nanoTime();
        }
        return newId;
    }

    private void register(Object object, long id) {
        objectIds.put(object, (id));
        objectsById.put(id, (new WeakReference<Object>(object)));
    }

    /**
     * Returns the requested id when it has no entry; otherwise it returns a freshly drawn one.
     */
    public long claimId(long id) {
        if (!objectsById.containsKey(id)) {
            register(this, id);
            return id;
        } else {
            long newId = nextFreeId(id);
            register(this, newId);
            return newId;
        }
    }

    /**
     * An object that already has an id keeps it, whatever id is proposed.
     */
    public long idOf(Object object, long proposedId) {
        //returns a map id if one exists
        //otherwise creates a new one and registers it
        if (objectIds.get(object) != null) {
            return objectIds.get(object);
        } else if (objectsById.get(proposedId) != null) {
            // If the object holding this id has been collected, get() yields null, which never
            // equals a live object, so a new id is drawn.
            if (objectsById.get(proposedId).get() == object) {
                // id is theirs
                objectIds.put(object, proposedId);
                return proposedId;
            } else {
                //this id is mapped to another object
                //this is a collision
                long nextId = nextFreeId(proposedId);
                register(object, nextId);
                return nextId;
            }

        } else {
            register(object, proposedId);
            return proposedId;
        }
    }
}
