/*
 * Hands out long ids and keeps a two-way link between objects and ids. Objects map to ids through
 * a WeakHashMap, and ids map back through weak references, so the registry does not keep objects
 * alive. assignId returns an object's existing id, grants the requested id when it is free or
 * already that object's, and otherwise picks a fresh one.
 */
package app.feed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

public class IdRegistry {

  private WeakHashMap<Object, Long> idByObject;
  private HashMap<Long, WeakReference<Object>> objectById;

  public IdRegistry() {
    idByObject = new WeakHashMap<>();
    objectById = new HashMap<>();
  }

  /**
   * Ignores the requested id and polls System.nanoTime until it returns a value not yet used as a
   * key.
   */
  private long nextFreeId(long id) {
    long nextId = System.nanoTime();
    while (objectById.containsKey(nextId)) {
      nextId = System.nanoTime();
    }
    return nextId;
  }

  private void register(Object object, long id) {
    idByObject.put(object, id);
    objectById.put(id, new WeakReference<>(object));
  }

  /**
   * Reserves an id for the registry itself: the requested id if it is free, otherwise a fresh
   * nanoTime value.
   */
  public long claimId(long id) {

    if (!objectById.containsKey(id)) {
      register(this, id);
      return id;

    } else {

      long nextId = nextFreeId(id);
      register(this, nextId);
      return nextId;
    }
  }

  public long assignId(Object object, long id) {

    // object already has an id
    Long existingId = idByObject.get(object);
    if (existingId != null) {
      return idByObject.get(object);
    }

    // id is not used by any object
    WeakReference<Object> existingObjectWr = objectById.get(id);
    if (existingObjectWr == null) {
      register(object, id);
      return id;
    }

    // id already belongs to this object
    Object existingObject = existingObjectWr.get();
    // A cleared reference returns null, which never equals a live object, so an id whose owner was
    // collected still counts as taken and leads to a fresh id.
    if (existingObject == object) {
      idByObject.put(object, id);

      return id;

    } else {

      // id is taken by another object, pick a fresh one
      long nextId = nextFreeId(id);
      register(object, nextId);
      return nextId;
    }
  }
}
