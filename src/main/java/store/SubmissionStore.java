package store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.Submission;

/**
 * Keeps the last posts found for each category, such as the tracked posts that have new
 * comments, until the next check replaces them.
 */
public class SubmissionStore {

    public enum Category {
        newly_commented
    }

    private static final Map<Category, List<Submission>> store = new EnumMap<>(Category.class);

    public static synchronized void saveAll(Collection<Submission> submissions, Category category) {
        store.put(category, new ArrayList<>(submissions));
    }

    public static synchronized List<Submission> getAll(Category category) {
        List<Submission> submissions = store.get(category);
        return submissions == null ? new ArrayList<Submission>() : new ArrayList<>(submissions);
    }
}
