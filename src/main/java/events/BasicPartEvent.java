/*
 * Marks a Payload of Part; holds no state, only serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class BasicPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
