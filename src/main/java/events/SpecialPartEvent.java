/*
 * Part payload declaring no state other than serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class SpecialPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
