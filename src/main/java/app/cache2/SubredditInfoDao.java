/*
 * Storage contract for SubredditInfo: insert one, or read one by name.
 */
package app.cache2;

public interface SubredditInfoDao {
    void insert(SubredditInfo r);

    SubredditInfo getByName(String name);

}
