/*
 * Wraps one live-thread update's JSON, reads display fields from it, and parses raw socket message
 * text into new items or into the update ids those messages refer to. Most getters go through
 * getData, then getMobileEmbedNode for fields of the first mobile embed, and HTML-unescape text
 * before returning it. Missing data or fields give null, except in getEmbedHtml and getId, which
 * give "". The static parsers swallow every exception: the id parsers then return "" and
 * parseUpdate returns null. updateEmbeds changes the wrapped data node in place, so later getter
 * calls see the new embed.
 */
package liveupdate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import net.dean.jraw.models.LiveUpdate;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

class LiveUpdateItem {
    /**
     * Null only when null is passed to the second constructor; the getters check for that before
     * touching the data node.
     */
    private LiveUpdate liveUpdate;

    public LiveUpdateItem(JsonNode data) {
        liveUpdate = new LiveUpdate(data);
    }

    public LiveUpdateItem(LiveUpdate liveUpdate){
        this.liveUpdate = liveUpdate;
    }

    private JsonNode getData(){
        if(liveUpdate == null){
            return null;
        }
        return liveUpdate.getDataNode();
    }

    /**
     * Key of the array whose first element holds the fields read by getTextField and getIntField.
     */
    private static String mobileEmbedsKey = "mobile_embeds";
    private static String htmlKey = "html";

    /**
     * Reads a delete message's payload as text and strips the "LiveUpdate_" prefix, so
     * {"payload":"LiveUpdate_abc"} gives "abc"; malformed JSON or a missing payload gives "".
     */
    public static String parseDeletedId(String json) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            ObjectReader objectReader = objectMapper.reader();
            final JsonNode jsonNode = objectReader.readTree(json);
            return jsonNode.get("payload").asText().replace("LiveUpdate_", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same prefix stripping as parseDeletedId, but reads payload.liveupdate_id, the shape of
     * embeds_ready messages; any failure gives "".
     */
    public static String parseUpdatedId(String json) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            ObjectReader objectReader = objectMapper.reader();
            final JsonNode jsonNode = objectReader.readTree(json);
            return jsonNode.get("payload").get("liveupdate_id").asText().replace("LiveUpdate_", "");
        } catch (Exception e) {
            return "";
        }
    }


    private static String providerNameKey = "provider_name";



    /**
     * Null when there is no embed or the field is absent or JSON null; otherwise the node's
     * Jackson asInt value.
     */
    private Integer getIntField(String fieldName){
        JsonNode embedNode = getMobileEmbedNode();
        if(embedNode == null){
            return null;
        }

        if(embedNode.hasNonNull(fieldName)){
            return embedNode.get(fieldName).asInt();
        }
        return null;
    }

    /**
     * Wraps payload.data of an update message; every failure inside the try is caught, so a bad
     * message yields null rather than the declared IOException.
     */
    public static LiveUpdateItem parseUpdate(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectReader objectReader = objectMapper.reader();
        LiveUpdateItem liveUpdate = null;
        try {
            final JsonNode jsonNode = objectReader.readTree(json);
            liveUpdate = new LiveUpdateItem(jsonNode.get("payload").get("data"));
        } catch (Exception e){
            //swallow
        }
        return liveUpdate;

    }

    /**
     * Returns element 0 of mobile_embeds, or null when the data, the key or that element is
     * missing, so callers need only one null check.
     */
    private JsonNode getMobileEmbedNode(){
        JsonNode jsonNode = getData();
        if(jsonNode == null){
            return null;
        }
        JsonNode mobileEmbeds = jsonNode.get(mobileEmbedsKey);
        if(mobileEmbeds != null && mobileEmbeds.has(0)){
            return mobileEmbeds.get(0);
        }
        return null;
    }

    /**
     * Unescapes HTML entities, so a stored "&amp;" comes back as "&".
     */
    private String getTextField(String fieldName){
        JsonNode embedNode = getMobileEmbedNode();
        if(embedNode == null){
            return null;
        }

        if(embedNode.hasNonNull(fieldName)){
            String field = embedNode.get(fieldName).asText();
            return StringEscapeUtils.unescapeHtml4(field);
        }
        return null;
    }

    /**
     * Reads body_html from the update data itself, not from the embed.
     */
    public String getBodyHtml(){
        JsonNode jsonNode = getData();
        if(jsonNode == null){
            return null;
        }
        String fieldName = "body_html";
        if(jsonNode.hasNonNull(fieldName)){
            String field = jsonNode.get(fieldName).asText();
            return StringEscapeUtils.unescapeHtml4(field);
        }
        return null;
    }


    public String getDescription() {
        return getTextField("description");
    }

    /**
     * Same lookup as getMobileEmbedNode plus the html key, but returns "" instead of null, which
     * hasEmbedHtml relies on.
     */
    public String getEmbedHtml() {
        if (liveUpdate == null) {
            return "";
        }
        JsonNode jsonNode = liveUpdate.getDataNode();
        if (jsonNode == null) {
            return "";
        }
        JsonNode mobileEmbeds = jsonNode.get(mobileEmbedsKey);
        if (mobileEmbeds != null && mobileEmbeds.has(0)) {
            JsonNode html = mobileEmbeds.get(0).get(htmlKey);
            if (html != null && !html.isNull()) {
                return StringEscapeUtils.unescapeHtml4(html.asText());
            }
        }
        return "";
    }

    public String getId(){
        if(liveUpdate == null){
            return "";
        }
        return liveUpdate.getId();
    }

    /**
     * Equality is by id alone, so removeAll in the presenter drops page entries already listed;
     * two items with null ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (!(o instanceof LiveUpdateItem)) return false;

        LiveUpdateItem obj = (LiveUpdateItem) o;

        return StringUtils.equals(getId(), obj.getId());
    }

    /**
     * Hashes the same id that equals compares, keeping hash-based collections consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        String id = getId();
        return id == null ? 0 : id.hashCode();
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }

    public String getOriginalUrl(){
        return getTextField("original_url");
    }


    public String getAuthorName() {
        return getTextField("author_name");
    }

    public String getProviderName() {
        return getTextField(providerNameKey);
    }

    public String getProviderUrl() {
        return getTextField("provider_url");
    }

    /**
     * Top-level author of the update, unlike getAuthorName, which reads the embed.
     */
    public String getAuthor() {
        JsonNode jsonNode = getData();
        if(jsonNode == null){
            return null;
        }
        String fieldName = "author";
        if(jsonNode.hasNonNull(fieldName)){
            String field = jsonNode.get(fieldName).asText();
            return StringEscapeUtils.unescapeHtml4(field);
        }
        return null;
    }

    public Integer getThumbnailHeight(){
        return getIntField("thumbnail_height");
    }


    public String getThumbnailUrl(){
        return getTextField("thumbnail_url");
    }

    public Integer getThumbnailWidth(){
        return getIntField("thumbnail_width");
    }

    public String getTitle(){
        return getTextField("title");
    }

    public boolean hasEmbedHtml(){
        return !StringUtils.isBlank(getEmbedHtml());
    }

    /**
     * Replaces the mobile_embeds array in the wrapped data with the one from an embeds_ready
     * message; a parse or cast failure is caught before the replace runs.
     */
    public void updateEmbeds(String json) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            ObjectReader objectReader = objectMapper.reader();
            final JsonNode jsonNode = objectReader.readTree(json);
            JsonNode mobileEmbeds = jsonNode.get("payload").get("mobile_embeds");
            ObjectNode data = (ObjectNode) liveUpdate.getDataNode();
            data.replace("mobile_embeds", mobileEmbeds);
        } catch (Exception e) {

        }
    }
}
