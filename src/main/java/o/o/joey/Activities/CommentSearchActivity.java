/*
 * Filters the comments of one thread that is already loaded, as the user types. readIntentExtras
 * fetches a CommentListAdapter from ModelCache by a key in the extras, and finishes the activity
 * if the extras, key, adapter, presenter or submission is missing. setupSearch then wraps that
 * data in a CommentSearchAdapter. It feeds every text change into the adapter's query and filter.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.CommentListAdapter;
import app.comments2.CommentSearchAdapter;
import ui.SpacingDecoration;
import app.util5.DisplayUtils;

import cache.ModelCache;

import o.o.joey.R;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;

import org.apache.commons.lang3.StringUtils;

public class CommentSearchActivity extends SlidingBaseActivity {

    EditText searchBox;

    RecyclerView resultsList;
    CommentSearchAdapter searchAdapter;

    String cacheKey;
    CommentListAdapter cachedData;

    private void setupSearch() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is set before filtering starts, so the adapter has it before any
                // results are published.
                String query = editable.toString();
                searchAdapter.setQuery(query);
                searchAdapter.getFilter().filter(query);

            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(this);
        resultsList.setLayoutManager(linearLayoutManager);
        // The adapter is built from cachedData, so readIntentExtras must already have run.
        searchAdapter = new CommentSearchAdapter(this, cachedData);
        resultsList.setAdapter(searchAdapter);

        // Adds 8 dp of vertical spacing between result rows.
        SpacingDecoration spacingDecoration = new SpacingDecoration(DisplayUtils.dpToPx(8), LinearLayout.VERTICAL);
        resultsList.addItemDecoration(spacingDecoration);
    }

    private void findViews() {
        searchBox = (EditText) findViewById(R.id.searchbox_comment_search);
        resultsList = (RecyclerView) findViewById(R.id.recyclerView_comment_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras give the data, findViews gives the views, and setupSearch needs
        // both.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.comment_search_activity);
        readIntentExtras();
        setupToolbar("", R.id.toolbar, true, true);
        findViews();
        setupSearch();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        cacheKey = extras.getString("9820132kj", "");

        if (StringUtils.isEmpty(cacheKey)) {
            finish();
        }
        cachedData = ModelCache.getInstance().get(cacheKey);
        // The search adapter needs the cached list together with its presenter and submission.
        if (cachedData == null || cachedData.getPresenter() == null || cachedData.getSubmission() == null) {
            finish();
        }
    }


}
