/*
 * Wraps one AdContributionWrapper, stored by the constructor and returned as is by
 * getAdContribution.
 */
package app.holder;

import o.o.joey.Ad.AdContributionWrapper;

public class AdContributionHolder {
    AdContributionWrapper adContribution;

    public AdContributionWrapper getAdContribution() {
        return adContribution;
    }

    public AdContributionHolder(AdContributionWrapper adContribution) {
        this.adContribution = adContribution;
    }
}
