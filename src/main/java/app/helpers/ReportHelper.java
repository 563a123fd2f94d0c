package app.helpers;

import android.content.Context;
import android.content.Intent;

import app.presenter.SheetOption;
import app.presenter.SubmissionMenu;
import app.util5.ContributionSpans;

import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the sheet row for the author of a contribution, from which the user can be viewed,
 * blocked or reported.
 */
public class ReportHelper {

    /**
     * Returns null for a blank or removed name. A tap opens the profile; the more icon opens the
     * user dialog.
     */
    public static SheetOption buildAuthorOption(final Context context, final String author) {
        if (context == null || StringUtils.isBlank(author) || ContributionSpans.isRemovedText(author)) {
            return null;
        }
        return new SheetOption(author, R.drawable.account_circle_outline, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("username", author);
                context.startActivity(intent);
            }
        }, true, R.drawable.more, new Runnable() {
            @Override
            public void run() {
                SubmissionMenu.showUserDialog(context, author);
            }
        });
    }
}
