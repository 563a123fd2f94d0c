package app.photoviewer;

import android.app.Activity;

import net.dean.jraw.models.PublicContribution;

import app.presenter.SubmissionMenu;

/**
 * The menu for a contribution's author: view the profile, block or report the account.
 */
public class ContributionDialog {
    private final Activity activity;
    private final PublicContribution contribution;

    public ContributionDialog(Activity activity, PublicContribution contribution) {
        this.activity = activity;
        this.contribution = contribution;
    }

    public void show() {
        SubmissionMenu.showUserDialog(activity, contribution.getAuthor());
    }
}
