package app.reddit.model;

// controls how the presented items are sorted.
public enum SortType {
  /**
   * Declaration order fixes ordinal() and compareTo; reordering constants changes both.
   */
  SUGGESTED,
  CONFIDENCE,
  TOP,
  NEW,
  CONTROVERSIAL,
  OLD,
  LIVE,
  RANDOM,
  QA
}
