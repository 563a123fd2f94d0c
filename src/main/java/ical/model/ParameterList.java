package ical.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * List of parameters for a property within an iCalendar component.
 */
public class ParameterList implements Serializable {

  private static final long serialVersionUID = -1913059830016450169L;

  private final List<Parameter> parameters;
  
  /**
   * Constructor.
   */
  public ParameterList() {
    this(false);
  }
  
  /**
   * Constructs a parameter list. When the fixed flag is set to true the list
   * is immutable and empty.
   * @param fixed whether the list is immutable and empty
   */
  public ParameterList(final boolean fixed) {
    if (fixed) {
      // The fixed list is Collections.emptyList(), so add() on it throws
      // UnsupportedOperationException.
      parameters = Collections.emptyList();
    }
    else {
      // Iterators see a snapshot. This lets replace() remove entries while other code iterates.
      parameters = new CopyOnWriteArrayList<>();
    }
  }

  /**
   * Helper method to add a parameter value to the parameter list.
   * @param e the value to add
   * @return true if the list was modified
   */
  public final boolean add(final Parameter e) {
    // Null is rejected here so the list never contains null entries.
    if (e == null) {
      throw new IllegalArgumentException("Trying to add null Parameter");
    }
    return parameters.add(e);
  }

  /**
   * Returns the parameter identified by the specified name.
   * @param name the name of the parameter to retrieve
   * @return a parameter, or null
   */
  public final Parameter getParameter(final String name) {
    for (Parameter param : parameters) {
      // Returns the first match, ignoring case. The name must not be null.
      if (name.equalsIgnoreCase(param.getName())) {
        return param;
      }
    }
    return null;
  }
  
  /**
   * Returns a sublist consisting of parameters with the specified name.
   * @param name the name of the parameters to filter on
   * @return a list of parameters
   */
  public final ParameterList filter(final String name) {
    // The result is a new mutable list that shares the same Parameter objects.
    ParameterList list = new ParameterList();
    for (Parameter param : parameters) {
      if (param.getName().equalsIgnoreCase(name)) {
        list.add(param);
      }
    }
    return list;
  }
  
  /**
   * Return iterator.
   * @return an iterator
   */
  public final Iterator<Parameter> iterator() {
    return parameters.iterator();
  }
  
  /**
   * Remove method.
   * @param parameter the parameter to remove
   * @return true if the parameter was removed, false otherwise
   */
  public final boolean remove(final Parameter parameter) {
    return parameters.remove(parameter);
  }

  /**
   * Compare this object with the one specified.
   * 
   * {@inheritDoc}
   */
  public final boolean equals(final Object arg0) {
    if (arg0 instanceof ParameterList) {
      ParameterList casted = (ParameterList) arg0;
      // Comparing the lists makes equality order-sensitive.
      return ObjectUtils.equals(parameters, casted.parameters);
    }
    else {
      return super.equals(arg0);
    }
  }
  
  /**
   * Replace the specified parameter.
   * @param parameter a parameter to replace within the list
   * @return true if replacement is successful
   */
  public final boolean replace(final Parameter parameter) {
    // Every parameter with this name, in any case, is removed. The new one is appended at the end,
    // so its position can change.
    ParameterList existing = filter(parameter.getName());
    for (Iterator i = existing.iterator(); i.hasNext();) {
      Parameter existingEntry = (Parameter) i.next();
      remove(existingEntry);
    }
    return add(parameter);
  }
  
  /**
   * {@inheritDoc}
   */
  public final int hashCode() {
    return new HashCodeBuilder().append(parameters).toHashCode();
  }

  /**
   * {@inheritDoc}
   */
  public final String toString() {
    StringBuilder b = new StringBuilder();
    for (Iterator i = parameters.iterator(); i.hasNext();) {
      Parameter parameter = (Parameter) i.next();
      // Each parameter gets a leading ';', e.g. ";A=1;B=2". An empty list yields "".
      b.append(';');
      b.append(parameter.toString());
    }
    return b.toString();
  }
}
