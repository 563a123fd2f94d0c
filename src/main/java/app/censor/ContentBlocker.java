/*
 * Decides whether a Reddit submission should be hidden by running its fields through the shared
 * BadWordFilter. Self text and title are checked strictly, and the other fields leniently.
 * isAdultFlagged adds one exception for subreddit names, and isFiltered also checks the crosspost
 * parent, so a crosspost of a flagged post is filtered too.
 */
package app.censor;

import app.core.CollectionUtils;
import java.util.List;

import net.dean.jraw.models.Submission;

import app.util5.PostUtils;

import org.apache.commons.lang3.StringUtils;

public class ContentBlocker {
	private static boolean isProfaneLenient(String string) {
		return BadWordFilter.getInstance().containsBadWord(string, false);
	}



	public static boolean isProfaneName(net.dean.jraw.models.FlairTemplate name) {
		if (name == null) {
			return false;
		}
		return BadWordFilter.getInstance().containsBadWord(name.getText(), false);
	}

	private static boolean isProfaneStrict(String string) {
		return BadWordFilter.getInstance().containsBadWord(string, true);
	}

	/**
	 * A lenient hit is forgiven only when exactly one keyword matched and the string ends with
	 * "porn", ignoring case. A string with two hits, or with one hit that does not end that way,
	 * stays flagged.
	 */
	public static boolean isAdultFlagged(String string) {
		boolean profane = BadWordFilter.getInstance().containsBadWord(string, false);

		if (!profane) {
			return profane;
		}

		List<String> badwordsMatches = BadWordFilter.getInstance().findBadWords(string, false);

		profane = !(CollectionUtils.size(badwordsMatches) == 1 && StringUtils.endsWithIgnoreCase(string, "porn"));

		return profane;
	}

	private static boolean isProfaneTitle(String string) {
		return BadWordFilter.getInstance().containsBadWord(string, true);
	}

	private static boolean isProfaneText(String string) {
		return BadWordFilter.getInstance().containsBadWord(string, false);
	}

	public static boolean isBlocked(String string) {
		return BadWordFilter.getInstance().containsBadWord(string, false);
	}


	/**
	 * Checks the fields in order, and the first hit short-circuits the rest. getSelftext() and getTitle() are
	 * checked with strict=true, the other fields with false.
	 */
	public static boolean isFiltered(Submission s) {
		if (s == null) {
			return false;
		}

		boolean result = false;

		result = result || isProfaneStrict(s.getSelftext());
		result = result || isProfaneText(s.getUrl());
		result = result || isProfaneTitle(s.getTitle());
		result = result || isAdultFlagged(s.getSubredditName());
		result = result || isProfaneLenient(s.getAuthor());
		result = result || isProfaneName(s.getAuthorFlair());
		result = result || isProfaneName(s.getSubmissionFlair());

		// The recursion ends at a null parent, which the null check turns into false.
		if (result || isFiltered(PostUtils.getCrosspostParent(s))) {
			return true;
		} else {
			return false;
		}
	}
}
