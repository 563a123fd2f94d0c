package ical.model;

import java.util.regex.Matcher;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import ical.util.StringHelper;

/**
 * Represents a property parameter with a name and a value.
 */
public abstract class Parameter extends Content {

  private static final long serialVersionUID = -2058497904769713528L;

  private String name = null;

  /**
   * the factory used to create instances of this parameter
   */
  private final ParameterFactory factory;
  
  /**
   * @param aName the name of this parameter
   * @param factory the factory of this parameter
   */
  public Parameter(final String aName, final ParameterFactory factory) {
    this.name = aName;
    this.factory = factory;
  }

  /**
   * @return Returns the name.
   */
  public final String getName() {
    return name;
  }

  /**
   * Determines if the parameter value should be quoted during output.
   * @return true if the parameter value requires quotes, otherwise false
   */
  protected boolean needsQuoting() {
    // Quoting is triggered when QUOTE_PATTERN matches anywhere in the value's string form.
    Matcher matcher = StringHelper.QUOTE_PATTERN.matcher(StringHelper.valueOf(getValue()));
    return matcher.find();
  }

  /**
   * {@inheritDoc}
   */
  public final boolean equals(final Object arg0) {
    if (arg0 instanceof Parameter) {
      Parameter casted = (Parameter) arg0;
      // Names are compared case-sensitively here, while hashCode upper-cases the name. Equal
      // parameters still get equal hashes.
      return new EqualsBuilder().append(getName(), casted.getName())
              .append(getValue(), casted.getValue())
              .isEquals();
    }
    else {
      // Anything that is not a Parameter falls back to Content's equality.
      return super.equals(arg0);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final int hashCode() {
    return new HashCodeBuilder().append(getName().toUpperCase()).append(getValue()).toHashCode();
  }
  
  /**
   * {@inheritDoc}
   */
  public final String toString() {
    // The output has the form NAME=value, with the value quoted when needsQuoting() says so.
    StringBuilder b = new StringBuilder();
    b.append(getName());
    b.append('=');
    if (needsQuoting()) {
      b.append(StringHelper.quote(StringHelper.valueOf(getValue())));
    } else {
      b.append(StringHelper.valueOf(getValue()));
    }
    return b.toString();
  }
}
