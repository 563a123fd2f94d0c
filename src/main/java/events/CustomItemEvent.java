/*
 * Stateless Payload over Item; declares nothing except serialVersionUID.
 */
package events;

import payload.Payload;
import models.Item;

public class CustomItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
