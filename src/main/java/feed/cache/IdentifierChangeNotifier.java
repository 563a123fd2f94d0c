/*
 * Delivers a feed-type change to the listeners kept for that feed type in a map.
 */
package feed.cache;

import java.util.HashMap;
import java.util.List;

import zalnomex.api.FeedType;

public class IdentifierChangeNotifier {

  private HashMap<FeedType, List<IdentifierChangeListener>> listeners = new HashMap<>();

  /**
   * Calls each listener in the feed type's list in list order; a feed type with no entry in the
   * map is ignored.
   */
  public void notifyChange(FeedType feed) {
    List<IdentifierChangeListener> feedListeners = listeners.get(feed);
    if (feedListeners != null) {
      for (IdentifierChangeListener listener : feedListeners) {
        listener.onChange(feed);
      }
    }
  }

  public interface IdentifierChangeListener {
    void onChange(FeedType feedType);
  }

}
