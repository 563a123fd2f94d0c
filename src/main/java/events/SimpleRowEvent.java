/*
 * Empty Row payload class; its sole member is serialVersionUID.
 */
package events;

import payload.Payload;
import models.Row;

public class SimpleRowEvent implements Payload<Row> {
    private static final long serialVersionUID = 1L;
}
