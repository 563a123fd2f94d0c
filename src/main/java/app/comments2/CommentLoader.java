/*
 * Loads a submission's comments in the background and hands the grouped trees to a
 * CommentListener. refresh() authenticates, and ClientCallback starts a LoadCommentsTask unless
 * login produced a known error. The task fetches up to 500 comments, deserializes them and builds
 * tree; onPostExecute reports its groups, while a failure goes through onCancelled as a classified
 * error. The constructor may redirect linkId for crossposted iama threads. The sort changes to
 * confidence for titles that pass InputPatternChecker, or after one reload of an iama thread that
 * has no questions.
 */
package app.comments2;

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

import app.accounts.AccountManager2;
import app.cache2.SubmissionCache;
import app.link.LinkOpener;
import app.prefs.CommentPrefs;
import app.reddit.model.SortType;
import app.util5.ContributionCache;
import app.util5.ErrorClassifier;
import app.util5.PostUtils;
import app.util5.TimeUtils;
import app.util5.UrlUtils;
import org.apache.commons.lang3.StringUtils;
import app.validation.InputPatternChecker;
import o.o.joey.MyApplication;
import net.dean.jraw.RedditClient;

public class CommentLoader  {
	private SortType sort = SortType.QA;
	CommentTree2 tree;
	CommentListener listener;
	Submission submission;
	String linkId;
	LoadCommentsTask loadTask;
	/**
	 * Overrides the QA default in getSort; set by the constructor or during the one-time iama
	 * reload.
	 */
	boolean useConfidenceSort = false;
	Submission originalSubmission;
	/**
	 * Once set in onPostExecute it blocks a second reload, so an iama thread reloads at most once.
	 */
	boolean isIama;

	public CommentLoader(String linkId, String submissionId, CommentListener commentListener) {
		this.linkId = linkId;
		listener = commentListener;
		// The submission comes from ContributionCache and may be null, which
		// shouldUseConfidenceSort and parseSelfText both guard against. isIama is still false at
		// this point.
		originalSubmission = (Submission) ContributionCache.getInstance().getContribution(submissionId);
		SubmissionCache.getInstance().saveSubmission(originalSubmission, false);
		useConfidenceSort = shouldUseConfidenceSort();
		parseSelfText();

	}

	// For crossposted iama threads, load comments of the first linked thread that resolves
	private void parseSelfText() {
		if (originalSubmission == null || !StringUtils.equalsIgnoreCase(originalSubmission.getSubredditName(), "iama")|| StringUtils.isEmpty(PostUtils.getIdOf(originalSubmission.getSubmissionFlair()))) {
			return;
		}
		if (!StringUtils.equalsIgnoreCase(PostUtils.getIdOf(originalSubmission.getSubmissionFlair()), "crosspost")) return;
		String html = originalSubmission.getDataNode().get("selftext_html").asText();
		if (StringUtils.isEmpty(html)) {
			html = "";
		}
		// The HTML is parsed twice: the first pass turns escaped entities back into markup text,
		// and the second turns that markup into spans from which links can be read.
		Spanned spanned = Html.fromHtml(Html.fromHtml(html).toString());

		List<String> urls = UrlUtils.getUrlsFromSpannable(new SpannableStringBuilder(spanned));
		Boolean found = false;
		for (String url : urls) {
			try {
				// Cuts the URL at the first ")" and then removes any remaining parentheses, so
				// brackets caught next to a link do not spoil the id.
				url = url.split("\\)")[0];
			} catch (Exception e) {}
			url = url.replaceAll("[()]","");
			// found is checked at the top of the next pass, so the first URL that yields an id
			// wins; without any, the submission's own URL is tried.
			if (found) break;
			String id = LinkOpener.extractSubmissionId(url);
			if (!StringUtils.isEmpty(id)) {
				found = true;
				linkId = id;
			}
		}

		if (!found) {
			if (originalSubmission.getUrl() != null) {
				String id = LinkOpener.extractSubmissionId(originalSubmission.getUrl());
				if (!StringUtils.isEmpty(id)) {
					found = true;
					linkId = id;
				}
			}
		}

	}



	private boolean shouldUseConfidenceSort() {
		if (originalSubmission == null) return false;
		if (isIama) return  true;
		return InputPatternChecker.isValid(originalSubmission.getTitle());
	}

	public int getCount() {
		return tree.totalCount();
	}

	public interface CommentListener {


		void onError(ErrorClassifier.ErrorType errorType);

		void onLoaded(List<CommentTree> commentForest);
	}


	SortType getSort() {
		if (useConfidenceSort) return SortType.CONFIDENCE;
		return  sort;
	}

	public Submission getSubmission() {
		return submission;
	}


	/**
	 * Sends a GET to /comments/{id} with limit 500 and the sort name in lower case, so CONFIDENCE
	 * becomes "confidence". Locale.ENGLISH keeps lower-casing the same on devices in any language.
	 */
	public JsonNode fetchComments(net.dean.jraw.http.SubmissionRequest ref, RedditClient client) {
		Map<String, String> properties = new HashMap<>();
		properties.put("limit", Integer.toString(500));
		properties.put("sort", getSort().name().toLowerCase(Locale.ENGLISH));
		return client.execute(client.request()
				.path(String.format("/comments/%s", ref.getId()))
				.query(properties)
				.build()).getJson();
	}





	private class LoadCommentsTask extends AsyncTask<Void, Void, Void> {
		RedditClient client;
		Exception error;

		public LoadCommentsTask(RedditClient client) {
			this.client = client;
		}


		@Override
		protected Void doInBackground(Void... params) {

			net.dean.jraw.http.SubmissionRequest.Builder requestBuilder = new net.dean.jraw.http.SubmissionRequest.Builder(linkId ).sort(getSort()).profileImg(
					CommentPrefs.getInstance().isCommentProfilePic());
			// Any failure is stored and the task is cancelled, so onCancelled runs in place of
			// onPostExecute and tree keeps its earlier value.
			try {
				JsonNode commentJson = fetchComments(requestBuilder.build(), client);
				submission = SubmissionSerializer.deserialize(commentJson, getSort());
				CommentNode rootNode = submission.getComments();
				tree = new CommentTree2(submission, rootNode);
			} catch (Exception e) {
				error = e;
				cancel(true);
			}

			return null;
		}


		@Override
		protected void onCancelled(Void aVoid) {
			// A cancel from refresh() leaves error null and reports nothing; only a failure in
			// doInBackground reaches the listener.
			if (error != null) {
				ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(error);
				listener.onError(errorType);
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			SubmissionCache.getInstance().saveSubmission(submission, false);
			List<Object> nodes = new ArrayList<>();
			CommentTree2 tree = CommentLoader.this.tree;
			if (tree == null) return;
			// An active iama thread without questions is reloaded once with confidence sort
			if (tree.countQuestions() == 0 && TimeUtils.hoursSince(submission.getCreated().getTime()) > 1 && StringUtils.equalsIgnoreCase("iama", submission.getSubredditName())) {
				// && binds tighter than ||, so the reload needs a score above 50, or a score above
				// 20 with an upvote ratio above 0.5. A score of 30 at 0.6 reloads; 30 at 0.4 does
				// not. isIama is set before the new task starts so the reload cannot repeat.
				if (!isIama && (submission.getScore() > 50 || submission.getScore() > 20 && submission.getUpvoteRatio() > 0.5)) {
					isIama = true;
					useConfidenceSort = true;
					loadTask = new LoadCommentsTask(client);
					loadTask.execute();
					return;
				}
			}

			for (int i = 0; i < tree.countQuestions(); i++) {
				nodes.add(tree.getItem(i));
			}
			if (CommentLoader.this.listener != null) {
				listener.onLoaded(CommentLoader.this.tree.getGroups());
			}
		}
	}


	/**
	 * Cancels any running load so its result is dropped, then re-authenticates; the new load
	 * starts from ClientCallback.
	 */
	public void refresh() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		AccountManager2.getInstance().authenticate(MyApplication.getInstance(), false, new ClientCallback());
	}


	class ClientCallback implements AccountManager2.LoginCallback {
		@Override
		public void onLoginFinished(List<Exception> exceptions, RedditClient client) {
			ErrorClassifier.ErrorType errorType = ErrorClassifier.classifyAll(exceptions);
			// Unknown errors still go ahead with the load; every other classified login error goes
			// straight to the listener.
			if (errorType == ErrorClassifier.ErrorType.NO_EXCEPTION || errorType == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION) {
				loadTask = new LoadCommentsTask(client);
				loadTask.execute();
			} else {
				listener.onError(errorType);
			}
		}
	}

}
