/*
 * Loads a submission's comments in the background and passes them to a listener as Q&A sections.
 * The constructor looks up the original submission in ContributionCache. For a crosspost in the
 * iama subreddit, it may point sourceId at a submission id found in that post's text. loadComments
 * authenticates through AccountManager2, and FetchCallback then starts a CommentFetchTask with the
 * client it receives. The task fetches JSON and parses it into submission and commentTree, then
 * reports the sections or an error on the UI thread. If a qualifying post comes back with zero
 * chains, the task runs one more fetch with CONFIDENCE sorting.
 */
package app.feed;

import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.meta.SubmissionSerializer;

import o.o.joey.MyApplication;

import net.dean.jraw.RedditClient;
import app.cache2.SubmissionCache;
import app.util5.UrlUtils;
import app.util5.ContributionCache;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.core.MediaUtils;
import app.util5.TimeUtils;
import app.link.LinkOpener;
import app.settings.CommentSettings;
import app.reddit.model.SortType;
import app.accounts.AccountManager2;
import org.apache.commons.lang3.StringUtils;
import validation.ValuableMapValidator;
import net.dean.jraw.http.SubmissionRequest;

public class CommentLoader {
    /**
     * Receives either the sections of a finished load or an ErrorType. onLoadError comes from a
     * cancelled fetch that stored an exception, or from a failed login in FetchCallback.
     */
    public interface LoadListener {
        void onCommentsLoaded(List<CommentChains> sections);
        void onLoadError(ErrorType errorType);
    }

    /**
     * doInBackground writes the outer submission and commentTree fields on the worker thread, and
     * onPostExecute reads them later on the UI thread. On failure the task stores the exception in
     * error and cancels itself, so AsyncTask calls onCancelled instead of onPostExecute.
     */
    private class CommentFetchTask extends AsyncTask<Void, Void, Void > {
        Exception error;
        RedditClient client;

        public CommentFetchTask(RedditClient client) {
            this.client = client;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // fetchCommentsJson reads only the id of the built request; it sets sort and limit
            // through its own query parameters.
            SubmissionRequest.Builder builder = new SubmissionRequest.Builder(sourceId)
                    .n(getSortType()).m(CommentSettings.getInstance().getCommentDepth());


            try {

                JsonNode node = fetchCommentsJson(builder.build(), client);
                // The same sort type sent in the query is passed to the parser.
                submission = SubmissionSerializer.c(node, getSortType());

                CommentNode root = submission.getComments();
                commentTree= new CommentTree(submission, root);

            } catch (Exception e) {
                error = e;
                // Cancelling from inside doInBackground makes onCancelled, not onPostExecute, run
                // once this method returns.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // A task cancelled by loadComments has no stored error, so replacing a running load
            // reports nothing to the listener.
            if(error != null) {
                ErrorType errorType = ErrorClassifier.classify(error);
                listener.onLoadError(errorType);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only reached after a successful fetch, because a failed fetch ends in onCancelled.
            SubmissionCache.getInstance().saveSubmission(submission, false);

            ArrayList<CommentList> flatList = new ArrayList<>();
            if(commentTree != null) {
                //when this is true, the submission didn't load the comments, try again, only on iamas
                if (commentTree.getTotalCount() == 0
                        && TimeUtils.hoursSince(submission.getCreated().getTime()) > 1
                        && !autoLoadTriggered
                        && StringUtils.equals("iama", submission.getSubredditName())
                        && (submission.getScore() > 50 || (submission.getScore() > 20 && submission.getUpvoteRatio() > .5))) {
                    // autoLoadTriggered limits this to one retry, and isAutoSorted makes
                    // getSortType return CONFIDENCE for it. Example: a post past the hoursSince
                    // check with 0 chains and a score of 30 qualifies at ratio 0.6 but not at 0.4;
                    // a score of 51 qualifies at any ratio.
                    autoLoadTriggered = true;
                    isAutoSorted = true;

                    // The retry replaces loadTask, so a later loadComments can cancel it. It
                    // reuses the client of the current task.
                    loadTask = new CommentFetchTask(client);
                    loadTask.execute();
                } else {
                    for (int i = 0; i < commentTree.getTotalCount(); i++) {
                        flatList.add(commentTree.getItem(i));
                    }

                    if (listener != null) {
                        // Reached only when the tree has chains or the retry conditions fail.
                        listener.onCommentsLoaded(commentTree.getSections());
                    }
                }
            }
        }
    }

    CommentTree commentTree;
    LoadListener listener;
    Submission originalSubmission;
    Submission submission;
    /**
     * The id fetched by CommentFetchTask. It starts as the constructor's submissionId and may be
     * replaced by extractAnswerText.
     */
    String sourceId;

    boolean autoLoadTriggered;
    CommentFetchTask loadTask;

    /**
     * Used only while isAutoSorted is false; otherwise getSortType returns CONFIDENCE.
     */
    private SortType sortType = SortType.QA;
    boolean isAutoSorted = false;

    /**
     * originalSubmission must be assigned before shouldShowPrompt and extractAnswerText run,
     * because both return early when it is null.
     */
    public CommentLoader(String submissionId, String originalId, LoadListener listener) {
        this.sourceId = submissionId;
        this.listener = listener;

        originalSubmission = (Submission) ContributionCache.getInstance()
                .getContribution(originalId);
        SubmissionCache.getInstance().saveSubmission(originalSubmission, false);

        // autoLoadTriggered is still false at this point. The result therefore depends only on
        // originalSubmission being present and ValuableMapValidator accepting its title, and a
        // true result makes every fetch use CONFIDENCE.
        isAutoSorted = shouldShowPrompt();

		extractAnswerText();
    }

	/** Points the source id at a submission linked from a crossposted AMA */
	private void extractAnswerText() {
		if(originalSubmission == null) return;
		// only crossposts in the AMA subreddit are redirected
		if(!StringUtils.equals(originalSubmission.getSubredditName(), "iama")) return;
		// The post type is derived from the post hint; an empty type or any type other than
		// crosspost ends the method.
		if(StringUtils.isEmpty(MediaUtils.getPostType(originalSubmission.getPostHint()))
				|| !StringUtils.equals(MediaUtils.getPostType(originalSubmission.getPostHint()), "crosspost")) return;

		// The HTML is decoded twice: the plain-text result of the first pass is parsed again as
		// HTML. This turns markup stored as escaped entities into spans whose URLs
		// getUrlsFromSpannable can collect.
		String rawHtml = originalSubmission.getDataNode().get("selftext_html").asText();
		rawHtml = StringUtils.isEmpty(rawHtml) ? "" : rawHtml;
		Spanned postText = Html.fromHtml(Html.fromHtml(rawHtml).toString());
		SpannableStringBuilder spannableStringBuilder =
				new SpannableStringBuilder(postText);
		List<String> links = UrlUtils.getUrlsFromSpannable(spannableStringBuilder);
		// strip any trailing parens
		Boolean foundAnswers = false;
		for(String str : links) {
			try {
				// Cuts at the first closing paren, e.g. "a/b)c" becomes "a/b"; the next line then
				// removes any parens that remain.
				str = str.split("\\)")[0];
			} catch (Exception e) { }
			str = str.replaceAll("[()]", "");
			if(foundAnswers) break;

			// The first link for which LinkOpener.extractSubmissionId returns a non-empty id
			// becomes sourceId.
			String answerUrl = LinkOpener.extractSubmissionId(str);
			if(!StringUtils.isEmpty(answerUrl)) {
				foundAnswers = true;
				sourceId = answerUrl;
				break;
			}
		}

		// fallback when no link in the text matched
		if(!foundAnswers && originalSubmission.getSelftext() != null) {
			// The whole plain self text is handed to extractSubmissionId; sourceId changes only if
			// it yields a non-empty id.
			String str = originalSubmission.getSelftext();
			String answerUrl = LinkOpener.extractSubmissionId(str);
			if(!StringUtils.isEmpty(answerUrl)) {
				sourceId = answerUrl;
			}
		}

	}

    private boolean shouldShowPrompt() {
        if(originalSubmission == null) {
            return false;
        }

        if(autoLoadTriggered) {
            return true;
        }

        return ValuableMapValidator.isValuable(originalSubmission.getTitle());
    }


    /**
     * Counts filtered entries, not all chains. Requires a finished load, because commentTree stays
     * null until doInBackground succeeds.
     */
    public int getCommentCount() {
        return commentTree.getVisibleCount();
    }

    /**
     * Returns CONFIDENCE whenever isAutoSorted is set, either by the constructor or by the iama
     * retry.
     */
    SortType getSortType() {
        if(isAutoSorted) {
            return SortType.CONFIDENCE;
        }
        return sortType;
    }
    public Submission getSubmission() {
        return submission;
    }
    /**
     * Runs on the worker thread and requests /comments/<id> with limit 500 and the sort name in
     * lower case, e.g. CONFIDENCE becomes "confidence". Locale.ENGLISH keeps that lowercasing
     * independent of the device locale.
     */
    public JsonNode fetchCommentsJson(SubmissionRequest request, RedditClient client) {

        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(500));
        params.put("sort", getSortType().name().toLowerCase(Locale.ENGLISH));


        return client.execute(client.request().path(
                String.format("/comments/%s", request.getId())).query(params).build()).getJson();
    }

    /**
     * Cancels any earlier task first, so its onPostExecute cannot deliver results for a superseded
     * load.
     */
    public void loadComments() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        AccountManager2.getInstance()
                .authenticate(MyApplication.getInstance(), false, new FetchCallback());
    }
    class FetchCallback implements AccountManager2.LoginCallback {
        @Override
        public void onLoginFinished(List<Exception> exceptions, RedditClient client) {
            // NO_EXCEPTION and UNKNOWN_EXCEPTION both let the fetch go ahead with the returned
            // client. Any other class of login failure goes to the listener instead, and no fetch
            // is made.
            ErrorType errorType = ErrorClassifier.classifyAll(exceptions);
            if (errorType == ErrorType.NO_EXCEPTION || errorType == ErrorType.UNKNOWN_EXCEPTION) {
                loadTask = new CommentFetchTask(client);
                loadTask.execute();
            } else {
                listener.onLoadError(errorType);
            }
        }
    }
}
