// Stand-in for JRAW's TimePeriod: the time range (t) of top and controversial listings and of search.
package net.dean.jraw.paginators;

public enum TimePeriod {
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR,
    ALL
}
