package ical.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of string values separated by commas.
 */
public class CommaList implements Serializable{

  private static final long serialVersionUID = -9181735547604179160L;

  private List<String> values = new CopyOnWriteArrayList<>();

  /**
   * Default constructor.
   */
  public CommaList() {
  }

  /**
   * Construct a comma separated list from the specified string representation.
   * @param aValue a comma-separated list of values
   */
  public CommaList(final String aValue) {
    // StringTokenizer drops empty tokens, so "a,,b" gives two values and "" gives an empty list.
    // Whitespace around values is kept.
    StringTokenizer st = new StringTokenizer(aValue, ",");
    while (st.hasMoreTokens()) {
      values.add(st.nextToken());
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final String toString() {
    // Values are joined with bare commas. "a,,b" comes back as "a,b".
    StringBuilder b = new StringBuilder();
    for (Iterator i = values.iterator(); i.hasNext();) {
      b.append(i.next());
      if (i.hasNext()) {
        b.append(',');
      }
    }
    return b.toString();
  }
}
