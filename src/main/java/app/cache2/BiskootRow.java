package app.cache2;

/**
 * One row of the BISKOOT table: a value under its key.
 */
public class BiskootRow {
    private final String key;
    private final String value;

    public BiskootRow(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
