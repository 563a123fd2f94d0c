/*
 * Supplies the ids for this submission feed from a remote JSON listing: prepare first runs the
 * parent's preparation, then, on a reset or whenever no ids are held, fetches JSON from a URL
 * built from a string resource template and collects each entry's post id into commentIds. Calls
 * without a reset reuse the ids already held.
 */
package app.feed;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import o.o.joey.R;

import app.core.DialogUtils2;
import app.util5.NetworkHelper;
import app.config.TemplateLoader;
import app.datasource.SubmissionDataSource;

public class RpanLivestreamFeed extends SubmissionDataSource {

    public RpanLivestreamFeed() {
        super(SubmissionDataSource.Where.all, false);
    }

    @Override
    public String getTitle() {
        return "RPAN Livestream";
    }

    @Override
    protected void prepare(boolean reset) throws IOException {
        super.prepare(reset);
        if (reset)
            commentIds = null;
        if (commentIds == null) {

            List<String> ids = new ArrayList<>();
            JsonNode rootNode = NetworkHelper.fetchJson(TemplateLoader.load(DialogUtils2.getString(R.string.streamu)), null);
            JsonNode children = rootNode.get("data");
            for (JsonNode n : children) {
                // Each element of the data array needs a post object with an id, since Jackson's
                // get returns null for a missing field and the chained call would then throw.
                String id = n.get("post").get("id").asText();
                ids.add(id);
            }
            // The ids are assigned only after the whole response is parsed, so a failed fetch
            // leaves commentIds null and the next prepare retries.
            commentIds = ids.toArray(new String[0]);
        }

    }
}
