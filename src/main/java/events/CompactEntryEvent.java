/*
 * Entry payload type with no fields beyond its serialization version.
 */
package events;

import payload.Payload;
import models.Entry;

public class CompactEntryEvent implements Payload<Entry> {
    private static final long serialVersionUID = 1L;
}
