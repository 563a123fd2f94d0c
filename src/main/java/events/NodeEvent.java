/*
 * Payload typed to Node, carrying no data, just serialVersionUID.
 */
package events;

import payload.Payload;
import models.Node;

public class NodeEvent implements Payload<Node> {
    private static final long serialVersionUID = 1L;
}
