/*
 * Holds one name string, set by the constructor and read by getName.
 */
package app.holder;

public class NameHolder {
    String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
