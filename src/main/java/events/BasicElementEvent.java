/*
 * Marks a Payload of Element; holds no state, only serialVersionUID.
 */
package events;

import payload.Payload;
import models.Element;

public class BasicElementEvent implements Payload<Element> {
    private static final long serialVersionUID = 1L;
}
