/*
 * Holds one boolean in a final field fixed at construction.
 */
package app.holder;

public class FlagHolder {
    private final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag()
    {
        return flag;
    }
}
