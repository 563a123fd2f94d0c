// Stand-in for a JRAW manager that the code builds but calls nothing on.
package net.dean.jraw.managers;

import net.dean.jraw.RedditClient;

public class RelationshipManager extends AbstractManager {
    public RelationshipManager(RedditClient client) {
        super(client);
    }
}
