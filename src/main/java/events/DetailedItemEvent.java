/*
 * Item payload class whose only member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class DetailedItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
