/*
 * Part payload class whose only member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class DetailedPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
