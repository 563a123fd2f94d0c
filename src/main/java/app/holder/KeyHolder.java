/*
 * Holds one key string exactly as passed to the constructor.
 */
package app.holder;

public class KeyHolder {
    String key;

    public String getKey() {
        return key;
    }

    public KeyHolder(String key) {
        this.key = key;
    }

}
