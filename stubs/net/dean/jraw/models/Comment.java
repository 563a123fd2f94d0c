// Stand-in for JRAW's Comment: a comment (kind t1).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Comment extends PublicContribution {
    public Comment(JsonNode dataNode) {
        super(dataNode);
    }

    public String getBody() {
        return data("body");
    }

    public String getBodyHtml() {
        return data("body_html");
    }

    /**
     * The fullname of the post this comment belongs to (link_id).
     */
    public String getSubmissionId() {
        return data("link_id");
    }

    public String getSubmissionTitle() {
        return data("link_title");
    }

    /**
     * True when Reddit marks it controversial (controversiality 1).
     */
    public boolean isControversial() {
        return flag("controversiality");
    }

    public Boolean isScoreHidden() {
        return data("score_hidden", Boolean.class);
    }
}
