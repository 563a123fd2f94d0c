/*
 * Calendar parameter with a name chosen by the caller whose value is a cleaned URL. Each instance
 * carries a NamedLinkFactory for the same name, so creating a parameter from a parsed value yields
 * another NamedLink, with TextCleaner applied again.
 */
package app.venue;

import java.net.URISyntaxException;

import app.strings.TextCleaner;

import ical.model.Parameter;
import ical.model.ParameterFactories;
import ical.model.ParameterFactory;

public class NamedLink extends Parameter {
    private static final long serialVersionUID = -3372153616695145903L;
    private String url;

    public NamedLink(String name, String url) {
        super(name, new NamedLinkFactory(name));
        // getValue returns this cleaned string rather than the raw input.
        this.url = TextCleaner.clean(url);
    }

    @Override
    public final String getValue() {
        return url;
    }


    public static class NamedLinkFactory extends ParameterFactories.NamedFactory implements ParameterFactory {
        private static final long serialVersionUID = 1L;
        private final String name;

        public NamedLinkFactory(String name) {
            super(name);
            this.name = name;
        }

        @Override
        public Parameter create(String value) throws URISyntaxException {
            return new NamedLink(name, value);
        }

    }
}
