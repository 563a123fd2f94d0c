// Stand-in for JRAW's LiveThread: a live thread (kind LiveUpdateEvent, /live/{id}/about).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class LiveThread extends Thing {
    public LiveThread(JsonNode dataNode) {
        super(dataNode);
    }

    public String getTitle() {
        return data("title");
    }

    /**
     * True while the thread is "live", false once "complete".
     */
    public boolean isLive() {
        return "live".equals(data("state"));
    }

    public Integer getViewerCount() {
        return data("viewer_count", Integer.class);
    }

    public Boolean isViewerCountFuzzed() {
        return data("viewer_count_fuzzed", Boolean.class);
    }

    public String getWebsocketUrl() {
        return data("websocket_url");
    }
}
