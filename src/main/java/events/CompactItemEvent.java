/*
 * Item payload type with no fields beyond its serialization version.
 */
package events;

import payload.Payload;
import models.Item;

public class CompactItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
