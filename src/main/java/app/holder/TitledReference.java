/*
 * Pairs a SubmissionListFragment target with a label; the constructor takes the fragment first and
 * the label second.
 */
package app.holder;

import navigation.SubmissionListFragment;

public class TitledReference {
    String label;

    public String getLabel() {
        return label;
    }

    SubmissionListFragment target;

    public SubmissionListFragment getTarget() {
        return target;
    }

    public TitledReference(SubmissionListFragment target, String label) {
        this.target = target;
        this.label = label;
    }
}
