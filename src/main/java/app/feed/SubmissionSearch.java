/*
 * Runs paged submission searches for a query, scoped to a galnonia or a subreddit, with a sort, a
 * time period and a detected search syntax. The with* setters invalidate the controller and change
 * these parameters. load starts a SearchTask on the shared executor; the task builds a
 * SubmissionSearchPaginator on reload or first use and otherwise fetches the next page from the
 * existing one. Results go back to the BaseController through onResults, errors through setError
 * and finishLoading, and endReached marks that no pages remain. reset drops the paginator so the
 * next load starts over.
 */
package app.feed;

import java.util.ArrayList;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.Submission;

import api.ApiError;

import app.filter4.SubmissionFilter;


import org.apache.commons.lang3.StringUtils;

import app.core.ArrayUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.core.RetryableAsyncTask;
import app.util5.UiHelper;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.SearchSyntax;
import net.dean.jraw.paginators.SubmissionSearchPaginator;
import net.dean.jraw.paginators.TimePeriod;

public class SubmissionSearch extends BaseController {
  String query = "";
  String subreddit = "";

  GalnoNia galnonia;
  TimePeriod timePeriod = TimePeriod.ALL;
  SearchSort sort = SearchSort.RELEVANCE;

  private Paginator<Submission> paginator;

  /**
   * A query that matches one of the field prefixes, as checked by ArrayUtils.containsAny, uses
   * LUCENE syntax; a null or empty query and everything else use PLAIN.
   */
  private SearchSyntax detectSyntax(String query) {
    if (StringUtils.isEmpty(query)) {
      return SearchSyntax.PLAIN;
    }
    if (ArrayUtils.containsAny(query, "flair:", "author:", "subreddit:", "site:", "url:", "selftext:", "self:", "nsfw:")) {
      return SearchSyntax.LUCENE;
    }

    return SearchSyntax.PLAIN;
  }

  SearchTask searchTask;

  private class SearchTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {

    final boolean reload;

    /**
     * onLoadStart runs as soon as the task is constructed, which load does on the calling thread
     * before the task starts.
     */
    public SearchTask(boolean reload) {
      this.reload = reload;
      onLoadStart(reload);
    }

    @Override
    protected void onError(ApiError error, ErrorType errorType) {
      // Stores the error, then ends loading with the error flag set.
      setError(error, errorType);
      finishLoading(true);
    }

    @Override
    protected ArrayList<Submission> doInBackground(Void... params) {
      try {
        ArrayList<Submission> submissions = new ArrayList<>();
        // A reload or a missing paginator rebuilds it from the current parameters and clears
        // endReached; otherwise the next page comes from the existing paginator.
        if (reload || paginator == null) {
          endReached = false;
          paginator = new SubmissionSearchPaginator(requestData, query);

          // A galnonia takes precedence over a subreddit. The with* setters clear the other, so
          // normally only one is set.
          if (galnonia != null) {
            ((SubmissionSearchPaginator) paginator).setGalnoNia(galnonia);
          } else if (!StringUtils.isEmpty(subreddit)) {
            ((SubmissionSearchPaginator) paginator).setSubreddit(subreddit);
          }
          ((SubmissionSearchPaginator) paginator).setSort(sort);
          ((SubmissionSearchPaginator) paginator).setSyntax(detectSyntax(query));

          SubmissionFilter.updateHideState(paginator, false);

          // A null time period skips the setter entirely.
          if (timePeriod != null) {
            paginator.setTimePeriod(timePeriod);
          }
        }

        // The end is flagged in three cases: no next page before fetching, an empty page, or no
        // next page after fetching. In each case the method returns the list, possibly empty, and
        // never null.
        if (!paginator.hasNext()) {
          endReached = true;
          return submissions;
        }

        submissions.addAll(paginator.next());
        if (submissions.isEmpty()) {
          endReached = true;
        }

        if (!paginator.hasNext()) {
          endReached = true;
        }
        return submissions;
      } catch (Exception e) {
        responseInfo = ApiError.from(e);
        errorType = ErrorClassifier.classify(e);
        if (errorType == ErrorType.SERVER_SIDE_ERROR) {
          errorType = ErrorType.SEARCH_DOWN;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Submission> result) {
      // null means doInBackground caught an exception, while an empty list is a normal result.
      if (result == null) {
        onError(responseInfo, errorType);
      } else {
        onResults(result, reload, false, false, false, false, null);
      }
    }
  }

  @Override
  protected void reset() {
    // Clearing the paginator makes the next SearchTask rebuild it even when it is not a reload.
    paginator = null;
    results = null;
    endReached = false;
  }

  @Override
  protected void cancel() {
    // Marks loading as finished and interrupts the current task if one exists.
    loading = false;
    if (searchTask != null) {
      searchTask.cancel(true);
    }
  }

  @Override
  protected void onRelease() {
    super.onRelease();
    UiHelper.cancelTask(searchTask);
  }

  /**
   * The subreddit is cleared so the search scope is the galnonia alone.
   */
  public SubmissionSearch withGalnonia(GalnoNia galnoNia) {
    invalidate();
    this.subreddit = "";
    this.galnonia = galnoNia;
    return this;
  }

  public SubmissionSearch withSort(SearchSort sort) {
    invalidate();
    this.sort = sort;
    return this;
  }

  public SubmissionSearch withQuery(final String query) {
    invalidate();
    this.query = query;
    return this;
  }

  /**
   * Setting a subreddit clears the galnonia, just as withGalnonia clears the subreddit, so only
   * one scope is set at a time.
   */
  public SubmissionSearch withSubreddit(final String subreddit) {
    invalidate();
    this.subreddit = subreddit;
    this.galnonia = null;
    return this;
  }

  public SubmissionSearch withTimePeriod(TimePeriod sortOrder) {
    invalidate();
    this.timePeriod = sortOrder;
    return this;
  }

  @Override
  protected void load(boolean reset) {
    // Each call replaces the stored task reference, so cancel and onRelease reach only the most
    // recently started task.
    searchTask = new SearchTask(reset);
    searchTask.startOn(BaseController.EXECUTOR);
  }

}
