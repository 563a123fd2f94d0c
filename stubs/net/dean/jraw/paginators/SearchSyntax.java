// Stand-in for JRAW's search syntax: how the query is read.
package net.dean.jraw.paginators;

public enum SearchSyntax {
    PLAIN,
    LUCENE,
    CLOUDSEARCH
}
