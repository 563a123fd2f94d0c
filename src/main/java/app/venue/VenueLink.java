/*
 * Calendar parameter fixed to the name VVENUE whose value is a URL run through TextCleaner. Its
 * factory turns a parsed value back into a VenueLink with the same name.
 */
package app.venue;

import java.net.URISyntaxException;

import app.strings.TextCleaner;

import ical.model.Parameter;
import ical.model.ParameterFactories;
import ical.model.ParameterFactory;

public class VenueLink extends Parameter {
    private static final long serialVersionUID = -8381878834513491869L;
    private String url;

    public VenueLink(final String url) {
        super("VVENUE", new VenueLinkFactory());
        this.url = TextCleaner.clean(url);
    }

    @Override
    public final String getValue() {
        return url;
    }


    public static class VenueLinkFactory extends ParameterFactories.NamedFactory implements ParameterFactory {

        private static final long serialVersionUID = 1L;

        public VenueLinkFactory() {
            // Must match the name the VenueLink constructor passes, so that built and parsed
            // parameters agree.
            super("VVENUE");
        }

        @Override
        public Parameter create(String value) throws URISyntaxException {
            return new VenueLink(value);
        }

    }
}
