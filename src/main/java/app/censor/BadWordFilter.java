/*
 * Keeps one shared pair of Aho-Corasick tries, built from two asset word lists plus the list from
 * RemoteConfig.getBwcdl2List, and uses them to test text, list its matches or strip them out.
 * Every public method first calls ensureLoaded, which builds the tries on first use and may
 * rebuild them later, depending on RemoteConfig's stored time and ThresholdGate. The strict flag
 * on each method picks the trie: strict matches whole words only and drops overlapping hits, while
 * lenient matches any substring. Any Throwable from the tries is swallowed, and the method returns
 * the input, false or the list gathered so far.
 */
package app.censor;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Token;
import org.ahocorasick.trie.Trie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.StringUtils;

import app.peek.PeekManager;
import app.util5.FileUtils;
import app.util5.RemoteConfig;

public class BadWordFilter {
	private static BadWordFilter instance = new BadWordFilter();
	Trie strictFilter;
	Trie lenientFilter;
	private boolean initialized = false;
	private boolean premium = false;

	public static BadWordFilter getInstance() {
		return instance;
	}

	private BadWordFilter() {
	}

	/**
	 * After the first build, a rebuild happens only when the stored time is positive and
	 * ThresholdGate reports the threshold not reached. Since a positive stored time sets premium
	 * during the build, that rebuild is the last one; while the stored time stays zero or below,
	 * the first build is kept.
	 */
	private void ensureLoaded() {
		if (premium && initialized) {
			return;
		}
		if (initialized) {
			if (RemoteConfig.getStoredTime() <= 0) {
				return;
			} else {
				if (ThresholdGate.getInstance().isThresholdReached()) {
					return;
				}
			}
		}

		List<String> englishList = FileUtils.readLinesFromAsset(MyApplication.getInstance(), "badwordsenglish.txt");
		List<String> othersList = FileUtils.readLinesFromAsset(MyApplication.getInstance(), "badwordsothers.txt");

		List<String> patterns = new ArrayList<>();
		patterns.addAll(englishList);
		patterns.addAll(othersList);

		if (RemoteConfig.getStoredTime() > 0) {
			premium = true;
		}


		patterns.addAll(RemoteConfig.getInstance().getBwcdl2List());


		// Both tries get the same patterns, so a listed word inside a longer word counts as a
		// lenient hit but not as a strict one.
		strictFilter = Trie.builder().addKeywords(patterns).ignoreCase().ignoreOverlaps().onlyWholeWords().build();
		lenientFilter = Trie.builder().addKeywords(patterns).ignoreCase().build();

		// The gate refresh and listener notification run only on a rebuild, because initialized is
		// set only after this check.
		if (initialized) {
			if (ThresholdGate.getInstance().refreshGate()) {
				PeekManager.getInstance().notifyListeners();
			}
		}

		initialized = true;
	}

	/**
	 * Matched words are removed, not masked: the text is rebuilt from the tokenizer's non-matching
	 * fragments only. For example, with pattern "abc" in lenient mode, "xabcy" becomes "xy". Blank
	 * or match-free input is returned unchanged.
	 */
	public String censor(String s, boolean strict) {
		ensureLoaded();
		try {
			if (StringUtils.isBlank(s)) {
				return s;
			}
			if (containsBadWord(s, strict)) {
				Collection<Token> i = strict ? strictFilter.tokenize(s) : lenientFilter.tokenize(s);
				StringBuilder builder = new StringBuilder();
				if (i != null) {
					for (Token match : i) {
						if (match.getFragment() != null && !match.isMatch()) {
							builder.append(match.getFragment());
						}
					}
				}
				s = builder.toString();
			}

			return s;
		} catch (Throwable ex) {
			return s;
		}
	}

	/**
	 * Only String instances are censored; any other CharSequence, such as styled text, is returned
	 * as is.
	 */
	public CharSequence censorSequence(CharSequence sequence, boolean strict) {
		ensureLoaded();
		if (sequence instanceof String) {
			return censor((String) sequence, strict);
		} else {
			return sequence;
		}
	}

	public boolean containsBadWord(String s, boolean strict) {
		ensureLoaded();
		if (StringUtils.isBlank(s)) {
			return false;
		}

		try {
			boolean contains = strict ? strictFilter.containsMatch(s) : lenientFilter.containsMatch(s);

			return contains;
		} catch (Throwable ex) {
			return false;
		}
	}


	/**
	 * Returns one keyword per emitted hit, so a word that occurs twice appears twice; blank input
	 * yields an empty list.
	 */
	public List<String> findBadWords(String s, boolean strict) {
		ensureLoaded();
		List<String> result = new ArrayList<>();

		try {
			if (StringUtils.isBlank(s)) {
				return result;
			}

			Collection<Emit> found = strict ? strictFilter.parseText(s) : lenientFilter.parseText(s);

			if (found != null) {
				for (Emit w : found) {
					result.add(w.getKeyword());
				}
			}

			return result;
		} catch (Throwable ex) {

			return result;
		}
	}
}
