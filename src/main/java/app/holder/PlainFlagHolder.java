/*
 * Holds one boolean flag set at construction and read by getFlag.
 */
package app.holder;

public class PlainFlagHolder {
    boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public PlainFlagHolder(boolean flag) {
        this.flag = flag;
    }

}
