/*
 * Item payload declaring no state other than serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class SpecialItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
