// Stand-in for JRAW's Sorting: the order of a post listing.
package net.dean.jraw.paginators;

public enum Sorting {
    HOT,
    NEW,
    RISING,
    CONTROVERSIAL,
    TOP,
    BEST
}
