/*
 * Loads the whole font catalogue in one request and exposes a filtered view of it as the listing's
 * items. fonts keeps every fetched family, and filterFonts rebuilds items from the enabled
 * category flags and the search query. The setters only store values; applyFilters recomputes
 * items and notifies a reset. Loading runs in FontLoadTask on the thread pool, marks the listing
 * exhausted after one successful fetch, and reports failures through onError.
 */
package fonts;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.comments2.ContentListing;

import joey.jacksonModels.FontFamily;

import org.apache.commons.lang3.StringUtils;

import app.util5.ErrorClassifier;
import app.util5.UiHelper;

public class FontList extends ContentListing<FontFamily>
{
    /**
     * setQuery trims this value; a blank query means no filtering by name.
     */
    String query;
    FontRepository.FontSort sort;
    List<FontFamily> fonts = new ArrayList<>();
    private FontLoadTask loadTask;

    private boolean sansSerifFilter;
    private boolean serifFilter;
    private boolean displayFilter;
    private boolean handwritingFilter;
    private boolean monospaceFilter;

    /**
     * The category flags are combined with OR, and when no flag is set, no item passes.
     */
    private boolean matchesFilters(FontFamily item)
    {
        if(item == null) return false;
        boolean pass = false;
        if (serifFilter)
        {
            if(item.toFontCategory() == FontFamily.FontCategory.serif) pass = true;
        }
        if (sansSerifFilter)
        {
            if(item.toFontCategory() == FontFamily.FontCategory.sans_serif) pass = true;
        }
        if (displayFilter)
        {
            if(item.toFontCategory() == FontFamily.FontCategory.display) pass = true;
        }
        if (handwritingFilter)
        {
            if(item.toFontCategory() == FontFamily.FontCategory.handwriting) pass = true;
        }
        if (monospaceFilter)
        {
            if(item.toFontCategory() == FontFamily.FontCategory.monospace) pass = true;
        }
        return pass;
    }

    private List<FontFamily> filterFonts(List<FontFamily> source)
    {
        List<FontFamily> result = new ArrayList<>();
        if(null == source) return result;
        for(FontFamily item : source)
        {
            if(matchesFilters(item))
            {
                // A blank query keeps every category match; otherwise families with no name are
                // dropped.
                if(StringUtils.isBlank(query))
                {
                    result.add(item);
                }
                else if(item.getFamily() != null)
                {
                    String family  = item.getFamily().toLowerCase();
                    // Matches the query case-insensitively where a word starts, e.g. "sans"
                    // matches "open sans" but not "opensans". Pattern.quote keeps characters such
                    // as "+" literal.
                    String pattern = ".*(^|\\s|\\b)" + Pattern.quote(query.toLowerCase()) + ".*";
                    if (family.matches(pattern)) result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    protected void clearState()
    {
        // Both lists become null; filterFonts and the oldLen check both accept null, so the next
        // load rebuilds them.
        this.fonts = null;
        this.items = null;
        this.exhausted = false;
    }

    public void applyFilters()
    {
        // Changes made through the filter and query setters show up only after this call.
        items = filterFonts(fonts);
        notifyReset();
    }
    public void setQuery(String query)
    {
        this.query = query;
        this.query = StringUtils.trim(query);
    }

    public void setSort(FontRepository.FontSort sort)
    {
        this.sort = sort;
    }

    public void setSansSerifFilter(boolean sansSerifFilter) {
        this.sansSerifFilter = sansSerifFilter;
    }

    public void setDisplayFilter(boolean displayFilter) {
        this.displayFilter = displayFilter;
    }

    public void setHandwritingFilter(boolean handwritingFilter) {
        this.handwritingFilter = handwritingFilter;
    }

    public void setMonospaceFilter(boolean monospaceFilter) {
        this.monospaceFilter = monospaceFilter;
    }

    public void setSerifFilter(boolean serifFilter) {
        this.serifFilter = serifFilter;
    }

    @Override
    protected void cancelLoad()
    {
        loading = false;
        UiHelper.cancelTask(loadTask);
    }
    @Override
    protected void load(boolean clearCurrent)
    {
        // The task's constructor calls startLoading on the current thread before the background
        // work starts; the reference is kept so cancelLoad can cancel it.
        loadTask = new FontLoadTask(clearCurrent);
        UiHelper.executeOnThreadPool(loadTask);
    }
    private class FontLoadTask extends AsyncTask<Void, Void, List<FontFamily>>
    {
        private final boolean refresh;
        private ErrorClassifier.ErrorType error;

        public FontLoadTask(boolean refresh)
        {
            this.refresh = refresh;
            startLoading(refresh);
        }

        @Override
        protected List<FontFamily> doInBackground(Void... params)
        {
            try
            {
                List<FontFamily> result = new ArrayList<>();
                // Only a refresh fetches anything; a non-refresh load returns an empty list,
                // because one successful fetch already sets exhausted.
                if(refresh)
                {
                    exhausted = false;
                    joey.jacksonModels.FontList response = FontRepository
                            .getInstance()
                            .fetchFonts(sort);
                    // A null response leaves exhausted false, so onPostExecute reports
                    // NO_EXCEPTION through onError.
                    if(response != null)
                    {
                        result.addAll(response.getItems());
                        exhausted = true;
                    }
                }
                return result;
            }
            catch (Throwable t)
            {
                this.error = ErrorClassifier.classify(t);
            }
            // null tells onPostExecute the load failed, with the classified type held in error.
            return null;

        }
        protected void onLoadError(ErrorClassifier.ErrorType errorType)
        {
            onError(null, errorType);
            finishLoading(true);
        }
        @Override
        protected void onPostExecute(List<FontFamily> items)
        {
            super.onPostExecute(items);
            if(items == null)
            {
                onLoadError(error);
                return;
            }
            int oldLen = 0;
            if(!items.isEmpty())
            {
                // A refresh always replaces the list; otherwise new items are appended to the
                // current fonts.
                if(fonts != null && !refresh) oldLen = fonts.size();
                if(oldLen == 0)
                {
                    fonts = new ArrayList<>();
                    fonts.addAll(items);
                    FontList.this.items = filterFonts(fonts);
                    notifyReset();
                }
                else
                {
                    // Before appending, drops families already in fonts as judged by
                    // FontFamily.equals, e.g. fetched [A, B] with fonts [A] appends only B.
                    items.removeAll(fonts);
                    fonts.addAll(items);
                    FontList.this.items = filterFonts(fonts);
                    notifyReset();
                }
            }
            else
            {
                // An empty result after a successful fetch (exhausted true) is not reported as an
                // error.
                if(!exhausted)
                onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }

            // Every path that reaches the end of this method, including the empty and the
            // null-response cases, finishes loading here; a failed fetch finishes in onLoadError.
            finishLoading(true);
        }
    }
}
