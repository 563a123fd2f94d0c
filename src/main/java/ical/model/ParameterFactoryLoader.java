package ical.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URISyntaxException;
import java.util.ServiceLoader;

import app.venue.NamedLink;

/**
 * Creates parameters using the parameter factories found by the service loader.
 */
public class ParameterFactoryLoader extends FactoryLoader<ParameterFactory> {

    private static final long serialVersionUID = -4034423507432249165L;

    /**
     * Constructor, to be called by subclasses.
     *
     */
    protected ParameterFactoryLoader() {
        // Factories are discovered through ServiceLoader using this interface's class loader.
        super(ServiceLoader.load(ParameterFactory.class,
                        ParameterFactory.class.getClassLoader()));
    }

    private boolean isXName(String name) {
        // "X-" alone is not an extension name; at least one character must follow. The prefix
        // check is case-sensitive.
        return name.startsWith("X-") && name.length() > 2;
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // After the default fields are read, the service loader is reassigned the same way the
        // constructor does it.
        serviceLoader = ServiceLoader.load(ParameterFactory.class,
                ParameterFactory.class.getClassLoader());
    }

    /**
     * Create a new iCalendar parameter object.
     * @param name the name of the parameter
     * @param value the value of the parameter
     * @return a new instance of the parameter type
     */
    public Parameter createParameter(final String name, final String value)
        throws URISyntaxException {

        ParameterFactory factory = getFactory(name);
        Parameter parameter = null;

        // A registered factory takes precedence. Otherwise X- names and, if allowed, unknown names
        // become NamedLink. Anything else throws.
        if (factory != null) {
            parameter = factory.create(value);
        } else if (isXName(name)) {
            parameter = new NamedLink(name, value);
        } else if (acceptsUnknownNames()) {
            parameter = new NamedLink(name, value);
        } else {
            String m = String.format("Unsupported parameter name: %s", name);
            throw new IllegalArgumentException(m);
        }

        return parameter;
    }

    @Override
    protected boolean isSupported(ParameterFactory factory, String name) {
        // Each factory decides for itself which names it serves.
        return factory.supports(name);
    }
}
