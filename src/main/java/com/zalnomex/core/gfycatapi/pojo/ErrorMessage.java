package com.zalnomex.core.gfycatapi.pojo;

/**
 * An error the GIF host's API reports: a code and a description.
 */
public class ErrorMessage {

    private final String code;
    private final String description;

    public ErrorMessage(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
