/*
 * Binds ContentListing's item type to JRAW Contribution without adding members.
 */
package app.comments2;

import net.dean.jraw.models.Contribution;

public abstract class ContributionListing extends ContentListing<Contribution> {

}
