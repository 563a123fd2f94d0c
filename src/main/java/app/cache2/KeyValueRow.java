package app.cache2;

/**
 * One row of the KV table: a value under its key, with the time it expires. A null expiry never
 * expires.
 */
public class KeyValueRow {
    private final String key;
    private final String value;
    private final Long expiry;

    public KeyValueRow(String key, String value, Long expiry) {
        this.key = key;
        this.value = value;
        this.expiry = expiry;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Long getExpiry() {
        return expiry;
    }
}
