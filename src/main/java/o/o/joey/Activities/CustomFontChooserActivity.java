/*
 * Shows a font list backed by a FontList, filtered by a search box and five category checkboxes
 * and ordered by a sort picked from a dialog. Each keystroke or checkbox toggle copies the current
 * UI state into fontSettings and re-applies filters. A pull-to-refresh or a new sort goes through
 * loadFonts instead, which also sets the sort and reloads from scratch. The caller's
 * DownloadCallback is fetched from ObjectCache by an intent key. When the adapter reports a
 * downloaded font, the family and file are stored and the activity finishes.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cache.ObjectCache;
import app.prefs.GesturePrefs;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.comments2.ContentListing;
import fonts.FontDownloadTask;
import fonts.FontAdapter;
import fonts.FontList;
import fonts.FontRepository;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;
import com.afollestad.materialdialogs.MaterialDialog;
import styling.ViewStyler;
import org.apache.commons.lang3.StringUtils;
import app.ui3.ClickListener;

/**
 * Font picker screen. The chosen family and file reach the caller's listener only in onDestroy,
 * after the screen is gone. It implements LoadingListener so the refresh spinner follows
 * fontSettings loads.
 */
public class CustomFontChooserActivity extends SlidingBaseActivity implements ContentListing.LoadingListener {
    RecyclerView recyclerView;
    FontList fontSettings;
    SwipeRefreshLayout refreshLayout;
    EditText searchBox;
    View searchClearView;
    MyDrawerLayout drawerLayout;
    AppCompatCheckBox serifCheckBox;
    AppCompatCheckBox sansSerifCheckBox;
    AppCompatCheckBox displayCheckBox;
    AppCompatCheckBox handwritingCheckBox;
    AppCompatCheckBox monospaceCheckBox;
    FontAdapter fontAdapter;
    /**
     * Set only by readIntentExtras. It stays null when the ObjectCache lookup fails, and then
     * onDestroy passes nothing back.
     */
    private FontDownloadTask.DownloadCallback resultCallback;
    /**
     * Null until the first edit of the search box, so the first load passes a null query to
     * fontSettings.
     */
    private String searchQuery;
    /**
     * Starts at trending and is replaced only by a choice in the sort dialog. loadFonts and
     * updateSubtitle read it.
     */
    private FontRepository.FontSort sortOrder = FontRepository.FontSort.trending;

    /**
     * Copies the query and all five checkbox states into fontSettings. It neither sets the sort
     * nor starts a load, so each caller follows it with applyFilters or reload.
     */
    private void saveSettings() {
        fontSettings.setQuery(searchQuery);
        fontSettings.setSerifFilter(serifCheckBox.isChecked());
        fontSettings.setSansSerifFilter(sansSerifCheckBox.isChecked());
        fontSettings.setDisplayFilter(displayCheckBox.isChecked());
        fontSettings.setHandwritingFilter(handwritingCheckBox.isChecked());
        fontSettings.setMonospaceFilter(monospaceCheckBox.isChecked());
    }

    private void updateSubtitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // A null sort clears the subtitle instead of building a label from it.
        if (sortOrder == null) {
            actionBar.setSubtitle(null);
            return;
        }
        // The label is wrapped in two nested small tags so the subtitle renders smaller than the
        // title once Html.fromHtml styles it.
        actionBar.setSubtitle(Html.fromHtml("<small><small>" + sortOrder.getLabel() + "</small></small>"));
    }

    private void applyStyles() {
        DialogUtils2.styleSwipeRefresh(refreshLayout);
        ViewStyler.style(searchBox);
        ViewStyler.styleCheckBox(serifCheckBox, null);
        ViewStyler.styleCheckBox(sansSerifCheckBox, null);
        ViewStyler.styleCheckBox(displayCheckBox, null);
        ViewStyler.styleCheckBox(handwritingCheckBox, null);
        ViewStyler.styleCheckBox(monospaceCheckBox, null);
    }

    private void bindListeners() {
        bindCheckBoxListeners();
        searchClearView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Setting empty text fires afterTextChanged below, which hides this button and
                // re-filters with an empty query.
                searchBox.setText("");
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull does a full loadFonts (sort plus reload), not just the filter pass used
                // by search and checkboxes.
                loadFonts();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // isEmpty is true for both null and an empty string, so the clear button shows
                // only while there is text.
                if (StringUtils.isEmpty(text)) {
                    searchClearView.setVisibility(View.GONE);
                } else {
                    searchClearView.setVisibility(View.VISIBLE);
                }
                // Runs on every edit with no delay, so filters are re-applied once per character
                // typed or deleted.
                applySearchQuery(text);
            }
        });
    }

    private void bindCheckBoxListeners() {
        // One listener is shared by all five boxes. Any toggle re-filters using the state of all
        // five, not just the box that changed.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reloadFonts();
            }
        };
        serifCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        sansSerifCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        displayCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        handwritingCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        monospaceCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Unlike loadFonts, this leaves the sort alone and only calls applyFilters. The current
     * contents are filtered again rather than reloaded.
     */
    private void reloadFonts() {
        saveSettings();
        fontSettings.applyFilters();
    }

    /**
     * Must run after setContentLayout. applyStyles, bindListeners and loadFonts all use the fields
     * it assigns.
     */
    private void findViews() {
        monospaceCheckBox = (AppCompatCheckBox) findViewById(R.id.monospace_checkbox);
        handwritingCheckBox = (AppCompatCheckBox) findViewById(R.id.handwriting_checkbox);
        displayCheckBox = (AppCompatCheckBox) findViewById(R.id.display_checkbox);
        sansSerifCheckBox = (AppCompatCheckBox) findViewById(R.id.sans_serif_checkbox);
        serifCheckBox = (AppCompatCheckBox) findViewById(R.id.serif_checkbox);
        searchClearView = findViewById(R.id.search_entry_clear);
        drawerLayout = (MyDrawerLayout) findViewById(R.id.drawer_layout);
        // Posted to the drawer's queue, so it runs after onCreate returns. Sizes come from
        // GesturePrefs in dp and are converted to px.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setEdgeSize(
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getLeftDrawerSwipeMargin()),
                        DisplayUtils.dpToPx(GesturePrefs.getInstance().getRightDrawerSwipeMargin()));
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_font_chooser_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchBox = (EditText) findViewById(R.id.search_box);
    }

    private List<String> getSortNames() {
        // Labels follow enum declaration order, so a dialog position equals the index into
        // FontSort.values() used in showSortDialog.
        List<String> torReturn = new ArrayList<>();
        for (FontRepository.FontSort sort : FontRepository.FontSort.values()) {
            torReturn.add(sort.getLabel());
        }
        return torReturn;
    }

    private void scrollToTop() {
        // Any failure while scrolling is swallowed, so the menu action does nothing rather than
        // crash.
        try {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
        }
    }

    private void showSortDialog() {
        MaterialDialog.ListCallbackSingleChoice dialogItemCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The position maps back to the enum through values() because getSortNames built
                // the list in that same order.
                sortOrder = FontRepository.FontSort.values()[position];
                loadFonts();
                // Returning true accepts the selection.
                return true;
            }
        };
        MaterialDialog.Builder mBuilder = DialogUtils2.builder(this);
        mBuilder.title(R.string.sort_by);
        mBuilder.items(getSortNames());
        // The current sort's index preselects its row. indexOf gives -1 if sortOrder is not among
        // the values.
        mBuilder.itemsCallbackSingleChoice(Arrays.asList(FontRepository.FontSort.values()).indexOf(sortOrder), dialogItemCallback);
        DialogUtils.showDialog(mBuilder.build());
    }

    /**
     * Pushes the UI state, registers this activity for load callbacks, applies the sort and
     * reloads. The subtitle then shows the new sort label.
     */
    private void loadFonts() {
        saveSettings();
        fontSettings.addLoadListener(this);
        fontSettings.setSort(sortOrder);
        fontSettings.reload(true);
        updateSubtitle();
    }

    private void applySearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        reloadFonts();
    }

    @Override
    public void onLoadStarted() {
        // Hops to the main thread first, so the spinner is only touched on the UI thread whichever
        // thread reports the load. The null check covers a load reported before findViews has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLoadFinished() {
        // Mirrors onLoadStarted, but stops the spinner.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setContentLayout(R.layout.font_chooser_activity);
            {
                setupToolbar(DialogUtils2.getString(R.string.font_chooser_activity_title), R.id.toolbar, true, true);
                // finish() inside readIntentExtras does not end onCreate, so the views below are still
                // set up.
                readIntentExtras();
                findViews();
            }
            {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
            }
            {
                // Created before the adapter and before loadFonts, because both use this instance.
                fontSettings = new FontList();
                fontAdapter = new FontAdapter(this, recyclerView, fontSettings, new FontDownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloaded(String familyName, String fileName) {
                        // Stored, not delivered; onDestroy hands the family and file to the caller
                        // once the activity is gone.
                        selectedFile = fileName;
                        selectedFamily = familyName;
                        fontChosen = true;
                        try {
                            // Any error from finish is swallowed, so the choice stays recorded
                            // either way.
                            finish();
                        } catch (Throwable t) {
                        }
                    }
                });
            }
            {
                applyStyles();
                bindListeners();
            }
            {
                loadFonts();
            }
        }
    }

    /**
     * Written by the adapter's download callback and read in onDestroy. While fontChosen is false,
     * onDestroy calls nothing.
     */
    String selectedFile;
    String selectedFamily;
    boolean fontChosen;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_font_chooser_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The choice is handed to the caller only once this screen is gone.
        if (resultCallback != null && fontChosen) {
            // Arguments are passed family first, then file, the same order the adapter's callback
            // received them.
            resultCallback.onDownloaded(selectedFamily, selectedFile);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            if (drawerLayout != null) {
                // Opens the drawer from the end edge. The null check covers a drawer that was
                // never found.
                drawerLayout.openDrawer(Gravity.END, true);
            }
        } else if (id == R.id.sort) {
            showSortDialog();
        } else if (id == R.id.goto_top) {
            scrollToTop();
        }
        // All three items fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // The caller's listener is looked up by the key passed in the intent.
        String key = extras.getString("ET", null);
        if (key == null) {
            finish();
            return;
        }
        // Anything other than a DownloadCallback, including a missing entry, ends the activity.
        Object obj = ObjectCache.getInstance().get(key);
        if (obj instanceof FontDownloadTask.DownloadCallback) {
            resultCallback = (FontDownloadTask.DownloadCallback) obj;
        } else {
            finish();
        }
    }
}
