/*
 * Payload typed to Part, carrying no data, just serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class ExtendedPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
