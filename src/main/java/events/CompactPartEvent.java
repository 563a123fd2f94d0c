/*
 * Part payload type with no fields beyond its serialization version.
 */
package events;

import payload.Payload;
import models.Part;

public class CompactPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
