/*
 * Item payload marker, empty apart from its serialVersionUID constant.
 */
package events;

import payload.Payload;
import models.Item;

public class DefaultItemEvent implements Payload<Item> {
    private static final long serialVersionUID = 1L;
}
