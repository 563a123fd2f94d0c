/*
 * Keeps a fixed-size list view over the given string values, as a Payload for Target.
 */
package app.filter;

import java.util.Arrays;
import java.util.List;

import app.payload.Payload;
import ical.model.Target;

public class MultiValueSelector implements Payload<Target> {
    private final List<String> values;

    public MultiValueSelector(String... values) {
        this.values = Arrays.asList(values);
    }
}
