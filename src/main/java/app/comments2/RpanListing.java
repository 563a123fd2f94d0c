/*
 * A SubmissionDataSource built with Where.all and titled RPAN Livestream. Its prepare step fills
 * commentIds with post ids read from a JSON document fetched over the network.
 */
package app.comments2;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;

import o.o.joey.R;

import app.datasource.SubmissionDataSource;

import app.util5.AppUtils;
import app.util5.NetworkHelper;
import app.codec.Base64Decoder;

public class RpanListing extends SubmissionDataSource {

    public RpanListing(){
        super(SubmissionDataSource.Where.all, false);
    }

    @Override
    public String getTitle() {
        return "RPAN Livestream";
    }

    @Override
    protected void prepare(boolean isRefresh) throws IOException {
        super.prepare(isRefresh);
        if (isRefresh) {
            commentIds = null;
        }
        // The livestream post ids are fetched once and kept until a refresh
        if (commentIds == null) {
            final ArrayList<String> subreddits = new ArrayList<>();
            // The URL comes from a string resource decoded with Base64Decoder; each element of the
            // response's data array must carry post.id, otherwise the chained get calls end in a
            // NullPointerException.
            final JsonNode root = NetworkHelper.fetchJson(Base64Decoder.decodeBase64(AppUtils.getString2(R.string.streamu)), null);
            for (JsonNode node : root.get("data")) {
                subreddits.add(node.get("post").get("id").asText());
            }
            commentIds = subreddits.toArray(new String[0]);
        }
    }
}
