/*
 * Holds one int count, set at construction and read by getCount.
 */
package app.holder;

public class IntHolder {
    int count;

    public int getCount() {
        return count;
    }

    public IntHolder(int count) {
        this.count = count;
    }

}
