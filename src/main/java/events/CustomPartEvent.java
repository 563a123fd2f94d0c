/*
 * Stateless Payload over Part; declares nothing except serialVersionUID.
 */
package events;

import payload.Payload;
import models.Part;

public class CustomPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
