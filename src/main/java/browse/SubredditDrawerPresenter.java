/*
 * The constructor finds the three drawer views, shows the requested name at once and starts an
 * AboutTask. The task fetches the subreddit in the background, then calls show on success or
 * onError on failure. destroy cancels the task, and onPostExecute returns early when it was
 * cancelled, so the views are not updated after that.
 */
package browse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.Subreddit;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import api.ApiError;
import app.util5.AppUtils;
import app.util5.CompactNumber;
import app.util5.ErrorClassifier;
import app.util5.NumberDefaults;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

/**
 * Fills the subreddit drawer with the subreddit's name, subscriber count and sidebar text, fetched
 * from the subreddit's about data when the presenter is built.
 */
public class SubredditDrawerPresenter {
    TextView nameView;
    TextView subscribersView;
    HtmlDispaly descriptionView;
    AboutTask aboutTask;

    public SubredditDrawerPresenter(ViewGroup root, String subredditName) {
        nameView = (TextView) root.findViewById(R.id.right_drawer_sub_name);
        subscribersView = (TextView) root.findViewById(R.id.right_drawer_sub_subscribers);
        descriptionView = (HtmlDispaly) root.findViewById(R.id.right_drawer_sub_description);
        // The requested name stays shown until the fetched display name replaces it; if the fetch
        // fails, it stays.
        nameView.setText(subredditName);
        aboutTask = new AboutTask(subredditName);
        aboutTask.start();
    }

    /**
     * Cancels a fetch still running, so its result is not shown.
     */
    public void destroy() {
        UiHelper.cancelTask(aboutTask);
    }

    private void show(Subreddit subreddit) {
        nameView.setText(subreddit.getDisplayName());
        // The formatted count, followed by a space and the localized subscribers label.
        subscribersView.setText(CompactNumber.format(NumberDefaults.orZeroLong(subreddit.getSubscriberCount()))
                + " " + AppUtils.getString2(R.string.sub_subscribers));
        // The sidebar HTML is read from the raw data node. When it is missing or JSON null, the
        // view is hidden rather than left showing old text.
        JsonNode description = subreddit.getDataNode().get("description_html");
        if (description == null || description.isNull()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setTextHtml(description.asText(), HtmlDispaly.CommentType.Comment_Type_Normal);
        }
    }

    private class AboutTask extends RetryableAsyncTask<Void, Subreddit> {
        String subredditName;

        AboutTask(String subredditName) {
            this.subredditName = subredditName;
        }

        @Override
        protected Subreddit doInBackground(Void... params) {
            // Any exception is classified into errorType and turns into a null result, which
            // onPostExecute sends to onError.
            try {
                return redditClient.getSubreddit(subredditName);
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Subreddit subreddit) {
            super.onPostExecute(subreddit);
            if (isCancelled()) {
                return;
            }
            if (subreddit == null) {
                onError(null, errorType);
                return;
            }
            show(subreddit);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Failure clears the subscriber line and hides the description; the name view keeps
            // the requested name. Neither argument is used.
            subscribersView.setText(null);
            descriptionView.setVisibility(View.GONE);
        }
    }
}
