/*
 * Wraps one PublicContribution, set by the constructor and returned by getContribution as the same
 * reference.
 */
package app.holder;

import net.dean.jraw.models.PublicContribution;

public class ContributionHolder {
    PublicContribution contribution;

    public PublicContribution getContribution() {
        return contribution;
    }

    public ContributionHolder(PublicContribution contribution) {
        this.contribution = contribution;
    }
}
