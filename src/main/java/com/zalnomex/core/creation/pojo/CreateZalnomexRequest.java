package com.zalnomex.core.creation.pojo;

/**
 * Asks the GIF host for a new item, to which a file is then uploaded. The default request sets
 * nothing, so the host picks its defaults.
 */
public class CreateZalnomexRequest {

    private CreateZalnomexRequest() {
    }

    public static class Builder {

        public CreateZalnomexRequest build() {
            return new CreateZalnomexRequest();
        }
    }
}
