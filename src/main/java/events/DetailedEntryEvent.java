/*
 * Entry payload class whose only member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Entry;

public class DetailedEntryEvent implements Payload<Entry> {
    private static final long serialVersionUID = 1L;
}
