/*
 * Row payload type with no fields beyond its serialization version.
 */
package events;

import payload.Payload;
import models.Row;

public class CompactRowEvent implements Payload<Row> {
    private static final long serialVersionUID = 1L;
}
