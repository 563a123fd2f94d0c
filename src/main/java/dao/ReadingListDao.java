package dao;

import java.util.List;

/**
 * Database access for the reading list (table RLI): one row per saved post, keyed by its name.
 */
public interface ReadingListDao {
    List<String> getNames();

    void insert(String name, long dateAdded);

    void delete(String name);
}
