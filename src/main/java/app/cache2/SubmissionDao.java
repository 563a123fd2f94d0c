/*
 * Declares key lookup, full delete and insert of SubmissionEntry rows for SubmissionCache.
 */
package app.cache2;

public interface SubmissionDao {
    SubmissionEntry findByKey(String key);

    void deleteAll();

    void insert(SubmissionEntry entry);
}
