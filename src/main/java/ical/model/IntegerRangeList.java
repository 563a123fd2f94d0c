package ical.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import ical.util.NumberParser;

/**
 * A list of integer values separated by a comma. Values must lie within a given range.
 */
public class IntegerRangeList extends ArrayList<Integer> implements Serializable {

  private static final long serialVersionUID = -1667481795613729889L;

  private final int min;
  private final int max;
  private final boolean allowNegative;
  
  /**
   * Default constructor.
   * @param min the minimum value allowed
   * @param max the maximum value allowed
   * @param allowNegative indication of whether negative values are allowed
   */
  public IntegerRangeList(final int min, final int max, final boolean allowNegative) {
    this.min = min;
    this.max = max;
    this.allowNegative = allowNegative;
  }

  /**
   * Add integers from the specified string value.
   * @param aValue a string
   * @param min the minimum value allowed
   * @param max the maximum value allowed
   * @param allowNegative indication of whether negative values are allowed
   */
  public IntegerRangeList(final String aValue, final int min, final int max,
                          final boolean allowNegative) {
    // The bounds are set first because add() reads them.
    this(min, max, allowNegative);
    StringTokenizer st = new StringTokenizer(aValue, ",");
    while (st.hasMoreTokens()) {
      // Every parsed value goes through add(), so the sign and range checks apply. A parse or
      // range failure aborts the constructor.
      add(Integer.valueOf(NumberParser.parseInt(st.nextToken())));
    }
  }

  /**
   * Adds the given integer value to the list.
   * @param value an integer value
   * @return true if the collection is modified, false otherwise
   */
  public final boolean add(Integer value) {
    // Negatives are rejected here before the range check runs.
    if (!allowNegative && value.intValue() < 0) {
      throw new IllegalArgumentException("Negative value not allowed: "
              + value);
    }
    // The range applies to the absolute value. With min 1, max 53 and negatives allowed, -53 and
    // 53 pass, while 0 and -54 fail.
    if (java.lang.Math.abs(value.intValue()) < min
            || java.lang.Math.abs(value.intValue()) > max) {
      throw new IllegalArgumentException("Value not in range [" + min
              + ".." + max + "]: " + value);
    }
    return super.add(value);
  }

  /**
   * {@inheritDoc}
   */
  public final String toString() {
    // The values are joined with commas and no spaces, e.g. "1,-2,3".
    StringBuilder b = new StringBuilder();
    for (Iterator i = iterator(); i.hasNext();) {
      b.append(i.next());
      if (i.hasNext()) {
        b.append(',');
      }
    }

    return b.toString();
  }
}
