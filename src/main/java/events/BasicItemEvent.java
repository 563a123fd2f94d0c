/*
 * Marks a Payload of Item; holds no state, only serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class BasicItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
