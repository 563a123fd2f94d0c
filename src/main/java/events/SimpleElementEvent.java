/*
 * Empty Element payload class; its sole member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Element;

public class SimpleElementEvent implements Payload<Element> {
    private static final long serialVersionUID = 1L;
}
