// Stand-in for JRAW's JsonModel: a model that reads its fields from a Jackson node of Reddit's JSON.
package net.dean.jraw.models;

import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class JsonModel {
    private final JsonNode dataNode;

    public JsonModel(JsonNode dataNode) {
        this.dataNode = dataNode;
    }

    public JsonNode getDataNode() {
        return dataNode;
    }

    /**
     * The field as text, or null when it is missing or null.
     */
    public String data(String name) {
        JsonNode n = dataNode == null ? null : dataNode.get(name);
        return n == null || n.isNull() ? null : n.asText();
    }

    /**
     * The field as Boolean, Integer, Long, Double, Float or String, or null when it is missing or
     * null. Booleans read false for a non-boolean value such as Reddit's "edited": false.
     */
    @SuppressWarnings("unchecked")
    public <T> T data(String name, Class<T> type) {
        JsonNode n = dataNode == null ? null : dataNode.get(name);
        if (n == null || n.isNull()) {
            return null;
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(n.asBoolean());
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(n.asInt());
        } else if (type == Long.class) {
            return (T) Long.valueOf(n.asLong());
        } else if (type == Double.class) {
            return (T) Double.valueOf(n.asDouble());
        } else if (type == Float.class) {
            return (T) Float.valueOf((float) n.asDouble());
        } else if (type == String.class) {
            return (T) n.asText();
        }
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    /**
     * A field holding seconds since the epoch (Reddit's created_utc), or null.
     */
    protected Date date(String name) {
        JsonNode n = dataNode == null ? null : dataNode.get(name);
        if (n == null || !n.isNumber()) {
            return null;
        }
        return new Date((long) (n.asDouble() * 1000));
    }

    protected boolean flag(String name) {
        JsonNode n = dataNode == null ? null : dataNode.get(name);
        return n != null && n.asBoolean();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + String.valueOf(dataNode);
    }
}
