/*
 * Marks a Payload of Entry; holds no state, only serialVersionUID.
 */
package events;

import payload.Payload;
import models.Entry;

public class BasicEntryEvent implements Payload<Entry> {
    private static final long serialVersionUID = 1L;
}
