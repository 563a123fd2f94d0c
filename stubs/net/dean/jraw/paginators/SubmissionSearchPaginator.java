// Stand-in for JRAW's SubmissionSearchPaginator: post search, site-wide or within a subreddit or multireddit.
package net.dean.jraw.paginators;

import java.util.Map;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.Submission;

public class SubmissionSearchPaginator extends Paginator<Submission> {
    private final String query;
    private SearchSort sort = SearchSort.RELEVANCE;
    private SearchSyntax syntax = SearchSyntax.PLAIN;
    private String subreddit;
    private GalnoNia galnoNia;

    public SubmissionSearchPaginator(RedditClient client, String query) {
        super(client);
        this.query = query;
        this.timePeriod = TimePeriod.ALL;
    }

    public void setSort(SearchSort sort) {
        this.sort = sort;
    }

    public void setSyntax(SearchSyntax syntax) {
        this.syntax = syntax;
    }

    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    public void setGalnoNia(GalnoNia galnoNia) {
        this.galnoNia = galnoNia;
    }

    @Override
    protected String getPath() {
        if (galnoNia != null) {
            return galnoNia.getPath() + "/search";
        }
        return subreddit == null ? "/search" : "/r/" + subreddit + "/search";
    }

    @Override
    protected void addArgs(Map<String, String> args) {
        args.put("q", query);
        args.put("sort", sort.name().toLowerCase());
        args.put("t", timePeriod.name().toLowerCase());
        args.put("syntax", syntax.name().toLowerCase());
        args.put("type", "link");
        if (subreddit != null || galnoNia != null) {
            args.put("restrict_sr", "on");
        }
    }
}
