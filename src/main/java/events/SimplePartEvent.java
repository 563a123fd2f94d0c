/*
 * Empty Part payload class; its sole member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class SimplePartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
