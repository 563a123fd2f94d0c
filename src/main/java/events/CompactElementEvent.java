/*
 * Element payload type with no fields beyond its serialization version.
 */
package events;

import payload.Payload;
import models.Element;

public class CompactElementEvent implements Payload<Element> {
    private static final long serialVersionUID = 1L;
}
