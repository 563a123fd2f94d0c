/*
 * Empty Entry payload class; its sole member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Entry;

public class SimpleEntryEvent implements Payload<Entry> {
    private static final long serialVersionUID = 1L;
}
