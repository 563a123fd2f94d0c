/*
 * Holds one read flag in a final field fixed at construction.
 */
package app.holder;

public class ReadFlagHolder {
    private final boolean read;

    public boolean getRead() {
        return read;
    }

    public ReadFlagHolder(boolean read) {
        this.read = read;
    }
}
