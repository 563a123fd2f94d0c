// Stand-in for JRAW's search sort: the order of search results.
package net.dean.jraw.paginators;

public enum SearchSort {
    RELEVANCE,
    NEW,
    HOT,
    TOP,
    COMMENTS
}
