/*
 * Pairs a SubmissionListFragment with a String label; the constructor stores both unchecked, so
 * either getter returns null if null was passed.
 */
package app.holders;

import fragments.SubmissionListFragment;

public class LabelledItem {

    SubmissionListFragment item;
    String label;

    public LabelledItem(SubmissionListFragment item, String label) {
        this.item = item;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public SubmissionListFragment getItem() {
        return item;
    }
}
