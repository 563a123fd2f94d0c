/*
 * Instantiable, final form of ParameterFactoryLoader that adds no behaviour of its own.
 */
package ical.model;

/**
 * Default parameter factory loader.
 */
public final class DefaultParameterFactoryLoader extends ParameterFactoryLoader {

    private static final long serialVersionUID = -3372324894953715583L;    

}
