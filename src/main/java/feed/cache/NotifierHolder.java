/*
 * Keeps one notifier, created when the class loads, shared by all callers.
 */
package feed.cache;

public class NotifierHolder {

  private static final IdentifierChangeNotifier instance = new IdentifierChangeNotifier();

  public static IdentifierChangeNotifier getInstance() {
    return instance;
  }
}
