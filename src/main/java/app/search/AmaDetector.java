package app.search;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import net.dean.jraw.models.Submission;

import app.util5.PostUtils;
import app.util5.StringMatchUtils;

/**
 * Detects with a heuristic whether a submission is an AMA. Results are cached.
 */

public class AmaDetector {
    /**
     * Case-sensitive whole word. "my AMA today" matches, while "llama" and "IAmA" do not.
     */
    private static final Pattern amaPattern = Pattern.compile("(.*\\bAMA\\b.*)");
    /**
     * The inline (?i) applies from its position to the end. So "AMA" stays case-sensitive, while
     * both phrases match in any case. With matches() and a dot that skips line breaks, a phrase
     * after a newline is missed.
     */
    private static final Pattern askPattern =
            Pattern.compile("(.*\\bAMA\\b.*)|(?i)(.*\\bask me anything\\b.*)|(.*\\bask us anything\\b.*)");

    private static LoadingCache<Submission, Boolean> cache = CacheBuilder.newBuilder().maximumSize(500).weakKeys().build(
            new CacheLoader<Submission, Boolean>() {
                public Boolean load(Submission key) throws Exception {
                    return isAmaSubmission(key);
                }
            });

    /**
     * A submission counts as an AMA if it belongs to one of the AMA subreddits, if the id
     * taken from its url contains "AMA" as a word, or if its title contains "AMA",
     * "ask me anything" or "ask us anything".
     *
     * @param submission the submission to check
     * @return whether the submission is detected to be an AMA.
     */
    private static boolean isAmaSubmission(Submission submission) {
        if (StringMatchUtils.containsAnyIgnoreCase(
                submission.getSubredditName(),
                "iama",
                "casualiama",
                "de_IAmA ")) {
            return true;
        }
        String url = PostUtils.getIdOf(submission.getSubmissionFlair());
        if (url != null) {
            if (amaPattern.matcher(url).matches()) {
                return true;
            }
        }
        String title = submission.getTitle();
        if (title != null) {
            if (askPattern.matcher(title).matches()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAma(Submission submission) {
        // Guava caches reject null keys, so null is answered here before the lookup.
        if (submission == null) {
            return false;
        }
        try {
            return cache.get(submission);
        } catch (ExecutionException e) {
        }
        // A failure while loading is reported as not an AMA.
        return false;
    }
}
