/*
 * Payload typed to Entry, carrying no data, just serialVersionUID.
 */
package events;

import payload.Payload;
import models.Entry;

public class ExtendedEntryEvent implements Payload<Entry> {
    private static final long serialVersionUID = 1L;
}
