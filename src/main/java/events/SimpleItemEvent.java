/*
 * Empty Item payload class; its sole member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class SimpleItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
