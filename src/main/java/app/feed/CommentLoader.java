package app.feed;

import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.http.n_2;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.meta.SubmissionSerializer;

import o.o.joey.MyApplication;

import app.api.ApiClient;
import app.cache.ContentCache;
import app.core.AppLabels;
import app.core.ContributionCache;
import app.core.ErrorClassifier;
import app.core.ErrorClassifier.ErrorType;
import app.core.MediaUtils;
import app.core.TimeHelper;
import app.links.PostOpener;
import app.settings.CommentSettings;
import app.sort.CommentSort;
import app.subreddits.AccountManager2;
import app.text.StringHelper;
import validation.ValuableMapValidator;

/**
 * Fetches a submission's comments on a background task and hands the chain sections to the
 * listener.
 */
public class CommentLoader {
    public interface LoadListener {
        void onCommentsLoaded(List<CommentChains> sections);
        void onLoadError(ErrorType errorType);
    }

    private class CommentFetchTask extends AsyncTask<Void, Void, Void > {
        Exception error;
        ApiClient client;

        public CommentFetchTask(ApiClient client) {
            this.client = client;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            n_2.b_2 builder = new n_2.b_2(sourceId)
                    .n(getSortType()).m(CommentSettings.getInstance().getCommentDepth());


            try {

                JsonNode node = fetchCommentsJson(builder.i(), client);
                submission = SubmissionSerializer.c(node, getSortType());

                CommentNode root = submission.Q();
                commentTree= new CommentTree(submission, root);

            } catch (Exception e) {
                error = e;
                // Cancelling makes onCancelled run instead of onPostExecute, which reports the
                // classified error. A cancel from loadComments leaves error null, so no callback
                // fires.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            if(error != null) {
                ErrorType errorType = ErrorClassifier.classify(error);
                listener.onLoadError(errorType);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ContentCache.getInstance().put(submission, false);

            ArrayList<CommentList> flatList = new ArrayList<>();
            if(commentTree != null) {
                //when this is true, the submission didn't load the comments, try again, only on iamas
                if (commentTree.getTotalCount() == 0
                        && TimeHelper.timeSince(submission.x().getTime()) > 1
                        && !autoLoadTriggered
                        && StringHelper.isEqual("iama", submission.Z())
                        && (submission.D() > 50 || (submission.D() > 20 && submission.e0() > .5))) {
                    // These flags allow a single retry, and isAutoSorted makes the retry use
                    // CONFIDENCE sort.
                    autoLoadTriggered = true;
                    isAutoSorted = true;

                    loadTask = new CommentFetchTask(client);
                    loadTask.execute();
                } else {
                    for (int i = 0; i < commentTree.getTotalCount(); i++) {
                        flatList.add(commentTree.getItem(i));
                    }

                    if (listener != null) {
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
    String sourceId;

    boolean autoLoadTriggered;
    CommentFetchTask loadTask;

    /**
     * QA is used unless isAutoSorted, which switches to CONFIDENCE.
     */
    private CommentSort sortType = CommentSort.QA;
    boolean isAutoSorted = false;

    public CommentLoader(String submissionId, String originalId, LoadListener listener) {
        this.sourceId = submissionId;
        this.listener = listener;

        originalSubmission = (Submission) ContributionCache.getInstance()
                .getContribution(originalId);
        ContentCache.getInstance().put(originalSubmission, false);

        // autoLoadTriggered is still false here, so only the validator decides.
        isAutoSorted = shouldShowPrompt();

		// May replace sourceId before any load is started.
		extractAnswerText();
    }

	/** Points the source id at a submission linked from a crossposted AMA */
	private void extractAnswerText() {
		if(originalSubmission == null) return;
		// only crossposts in the AMA subreddit are redirected
		if(!StringHelper.isEqual(originalSubmission.Z(), "iama")) return;
		if(StringHelper.isEmpty(MediaUtils.getPostType(originalSubmission.V()))
				|| !StringHelper.isEqual(MediaUtils.getPostType(originalSubmission.V()), "crosspost")) return;

		String rawHtml = originalSubmission.n().get("selftext_html").asText();
		rawHtml = StringHelper.isEmpty(rawHtml) ? "" : rawHtml;
		// Parsed twice, so entity-escaped markup is first unescaped and then turned into text.
		Spanned postText = Html.fromHtml(Html.fromHtml(rawHtml).toString());
		SpannableStringBuilder spannableStringBuilder =
				new SpannableStringBuilder(postText);
		List<String> links = AppLabels.findUrls(spannableStringBuilder);
		// strip any trailing parens
		Boolean foundAnswers = false;
		for(String str : links) {
			try {
				// Keeps the text before the first ')' and then drops any remaining parens, e.g.
				// "abc)x" becomes "abc". A link that is only ")" splits into an empty array, which
				// throws and is ignored.
				str = str.split("\\)")[0];
			} catch (Exception e) { }
			str = str.replaceAll("[()]", "");
			if(foundAnswers) break;

			String answerUrl = PostOpener.extractSubmissionId(str);
			if(!StringHelper.isEmpty(answerUrl)) {
				foundAnswers = true;
				sourceId = answerUrl;
				break;
			}
		}

		// fallback when no link in the text matched
		if(!foundAnswers && originalSubmission.g0() != null) {
			String str = originalSubmission.g0();
			String answerUrl = PostOpener.extractSubmissionId(str);
			if(!StringHelper.isEmpty(answerUrl)) {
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

        return ValuableMapValidator.isValuable(originalSubmission.d0());
    }


    /**
     * Valid only after a successful load, because commentTree is null before that.
     */
    public int getCommentCount() {
        return commentTree.getVisibleCount();
    }

    CommentSort getSortType() {
        if(isAutoSorted) {
            return CommentSort.CONFIDENCE;
        }
        return sortType;
    }
    public Submission getSubmission() {
        return submission;
    }
    /**
     * Always asks for up to 500 comments in the current sort order.
     */
    public JsonNode fetchCommentsJson(n_2 request, ApiClient client) {

        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(500));
        params.put("sort", getSortType().name().toLowerCase());


        return client.execute(client.newRequest().path(
                String.format("/comments/%s", request.d())).query(params).build()).getJson();
    }

    /**
     * Cancels a running task first. It is cancelled without an error, so its listener is not
     * called.
     */
    public void loadComments() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        AccountManager2.getInstance()
                .requestClient(MyApplication.getInstance(), false, new FetchCallback());
    }
    class FetchCallback implements AccountManager2.ClientCallback {
        @Override
        public void onClientResult(List<Exception> exceptions, ApiClient client) {
            ErrorType errorType = ErrorClassifier.classifyAll(exceptions);
            // An unknown exception still goes ahead with the load. Any other classified error goes
            // straight to the listener.
            if (errorType == ErrorType.NO_EXCEPTION || errorType == ErrorType.UNKNOWN_EXCEPTION) {
                loadTask = new CommentFetchTask(client);
                loadTask.execute();
            } else {
                listener.onLoadError(errorType);
            }
        }
    }
}
