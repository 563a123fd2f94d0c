/*
 * Holds one label string, set at construction and returned by getLabel.
 */
package app.holder;

public class LabelHolder {
    String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
