package ical.model;

import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * <p>
 * Defines factory interface for building iCalendar parameter objects.
 * </p>
 */
public interface ParameterFactory<T extends Parameter> extends Serializable {

    /**
     * Create a new instance of the supported iCalendar parameter.
     * @param value the value of the parameter
     * @return a parameter object
     */
    T create(String value) throws URISyntaxException;

    /**
     * @param name the name of the parameter
     * @return true if the parameter name is supported by the factory
     */
    boolean supports(String name);
}
