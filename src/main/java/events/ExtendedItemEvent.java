/*
 * Payload typed to Item, carrying no data, just serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class ExtendedItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
