/*
 * Part payload marker, empty apart from its serialVersionUID constant.
 */
package events;

import payload.Payload;
import models.Part;

public class DefaultPartEvent implements Payload<Part> {
    private static final long serialVersionUID = 1L;
}
