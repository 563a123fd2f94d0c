/*
 * Marks a Payload of Row; holds no state, only serialVersionUID.
 */
package events;

import payload.Payload;
import models.Row;

public class BasicRowEvent implements Payload<Row> {
    private static final long serialVersionUID = 1L;
}
