/*
 * Declares the lookup, insert and key-based delete that BiskootCache runs against the BISKOOT
 * table.
 */
package app.cache2;

public interface BiskootDao {
    String getValue(String key);

    void insert(BiskootRow row);

    void deleteByKey(String key);
}
