/*
 * Loads a web article in the background and shows it as cleaned HTML inside a swipe-to-refresh
 * scroll view. newInstance supplies the URL and two flags as arguments. onCreateView binds the
 * views and calls loadArticle, which starts ArticleLoadTask once per view; when the readability
 * flag is set, the fetch waits for onShown. The task fetches the page and falls back to
 * ArticleFetcher for short or blocked results. onPostExecute then either shows an error view with
 * a retry button, or stores the title and HTML and shows them. In podcast mode pull-to-refresh is
 * off, and while the fragment is resumed, touch events from the event bus are fed into the scroll
 * view.
 */
package app.browser;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.VisibleFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.VerticalViewPager;

import loading.ErrorViewBuilder;
import app.holder.TouchEventHolder;
import app.flags.ToggleFlag;
import app.theme.FontPrefs;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.UiHelper;

import java.net.URL;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.MaxWidthSwipeRefreshLayout;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

public class ReaderFragment extends VisibleFragment {

    /**
     * Article address from EXTRA_URL. It stays null when the fragment has no arguments, and the
     * task then connects to an empty address.
     */
    private String url;
    TextView titleView;
    HtmlDispaly contentView;
    MaxWidthSwipeRefreshLayout refreshLayout;
    /**
     * The latest ArticleLoadTask. It is null right after a cancel, and fetchArticle replaces it.
     */
    ArticleLoadTask articleTask;
    FrameLayout frameLayout;
    View articleContainer;
    NestedScrollView scrollView;
    /**
     * errorText is what showArticle uses as the title. It and html are set from the background
     * task's result on the UI thread and read there afterwards.
     */
    private boolean hasReadabilityFlag;
    private boolean isPodcastMode;
    /**
     * Set by loadArticle once a fetch starts and cleared in onCreateView, so each created view
     * fetches once.
     */
    private boolean loaded;
    private String html;
    private String errorText;
    /**
     * Only the first forwarded event goes to VerticalViewPager.replayTouchEvent. Every event still reaches the
     * scroll view in onEvent.
     */
    private boolean touchForwarded = false;

    private void setupRefresh() {
        AppUtils.applyRefreshColors(refreshLayout);
    }

    /**
     * The keys match those written by newInstance. A missing key gives an empty URL or a false
     * flag.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        this.url = args.getString("EXTRA_URL", "");
        hasReadabilityFlag = args.getBoolean("ELOV", false);
        isPodcastMode = args.getBoolean("EIP", false);
    }

    /**
     * Must run after bindViews and readArguments, since it uses the bound views and isPodcastMode.
     * Pull-to-refresh restarts the fetch and cancels any running task.
     */
    private void setupViews() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchArticle(true);
            }
        });
        // On tablets the content width is capped at the smaller screen dimension.
        if(DisplayUtils.isTablet()){
            refreshLayout.setMaxWidth(DisplayUtils.getSmallerScreenDimension());
        }
        Typeface typeface = FontPrefs.getInstance().getTitleTypeface().getTypeface();
        titleView.setTypeface(typeface);
        // Podcast mode turns off pull-to-refresh and nested scrolling, removes the scroll
        // background and centres the article. If the container's layout params are not FrameLayout
        // params, the failed cast is caught and the gravity change is skipped.
        if(isPodcastMode){
            refreshLayout.setEnabled(false);
            scrollView.setNestedScrollingEnabled(false);
            scrollView.setBackground(null);
            try{
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) articleContainer.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                articleContainer.setLayoutParams(lp);
            }catch (Exception e){}
        }
    }

    private void stopRefreshing() {
        // Posted to the layout's queue rather than applied directly, as showLoading does.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Must run first in onCreateView, because every later setup step reads these fields.
     */
    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title_reader_fragment);
        contentView = (HtmlDispaly) v.findViewById(R.id.content_reader_fragment);
        frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        articleContainer = v.findViewById(R.id.article_container);
        refreshLayout = (MaxWidthSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        scrollView = (NestedScrollView) v.findViewById(R.id.nested_scrollview_reader_fragment);
    }

    /**
     * Fetches once per created view. With hasReadabilityFlag set it waits until isShownPage() holds, and onShown()
     * calls this again.
     */
    private void loadArticle() {
        if(loaded){
            return;
        }
        if(hasReadabilityFlag && !isShownPage()){
            return;
        }
        // Set before fetching, so a later onShown call returns early instead of starting a second
        // fetch.
        loaded = true;
        fetchArticle(true);
    }

    /**
     * Arguments come in the order podcast mode, URL, readability flag. The keys written here are
     * the ones readArguments reads.
     */
    public static ReaderFragment newInstance(boolean isPodcastMode, String article, boolean hasReadabilityFlag) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_URL", article);
        args.putBoolean("EIP", isPodcastMode);
        args.putBoolean("ELOV", hasReadabilityFlag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A blank title hides the title view. A blank html leaves contentView's current text in place.
     */
    private void showArticle(String title, String html) {
        if (!org.apache.commons.lang3.StringUtils.isBlank(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        contentView.setRawMode(true);
        if (!org.apache.commons.lang3.StringUtils.isBlank(html)) {
            contentView.setTextHtml(html, HtmlDispaly.CommentType.Comment_Type_Normal);
        }
    }

    /**
     * Clears any error view left by showError before it reveals the article container.
     */
    private void showContent(String title, String html) {
        frameLayout.removeAllViews();
        frameLayout.setVisibility(View.GONE);
        articleContainer.setVisibility(View.VISIBLE);
        showArticle(title, html);
    }

    /**
     * Replaces the article with an error view for the classified error. The view's retryButton
     * starts a fresh fetch that cancels any running task.
     */
    private void showError(ErrorClassifier.ErrorType e) {
        articleContainer.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();

        View view = ErrorViewBuilder.createForError(e, frameLayout.getContext(), frameLayout, false, null);
        Button retryButton = (Button) view.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchArticle(true);
            }
        });
        frameLayout.addView(view);
    }

    private void forwardTouch(MotionEvent event){
        if(!touchForwarded){
            touchForwarded = true;
            VerticalViewPager.replayTouchEvent(scrollView, event);
        }
    }

    /**
     * With shouldCancel true, any running task is cancelled and dropped, so a new task always
     * starts. With false, a task still running is kept and only the loading state is shown.
     */
    private void fetchArticle(boolean shouldCancel) {
        if (shouldCancel) {
            UiHelper.cancelTask(articleTask);
            articleTask = null;
        }
        if (UiHelper.isTaskRunning(articleTask)) {
            showLoading();
            return;
        }
        articleTask = new ArticleLoadTask(url);
        UiHelper.executeOnThreadPool(articleTask);
    }

    /**
     * Hides both the article and the error view while the spinner runs. showContent or showError
     * brings one of them back.
     */
    private void showLoading() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        frameLayout.setVisibility(View.GONE);
        articleContainer.setVisibility(View.GONE);

    }

    @Override
    protected String screenName() {
        return "rf";
    }

    @Override
    public void onShownChanged(boolean active) {
        super.onShownChanged(active);
        // Redraws the last stored title and html on each visibility change. Before the first
        // successful load both are null, so the title is hidden and the content is left as is.
        showArticle(errorText, html);

    }

    /**
     * Runs the network fetch off the UI thread. Its fields carry the result, or the classified
     * error, to onPostExecute.
     */
    private class ArticleLoadTask extends AsyncTask<Void, Void, Void> {

        String url;
        ErrorClassifier.ErrorType error;
        String html;
        String errorText;

        public ArticleLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Use the mobile NYTimes host
                String URL = url != null ? url.replace("www.nytimes.com", "mobile.nytimes.com") : "";
                // connect and readContent run on the background thread. Any failure, including the
                // malformed URL that an empty address gives, lands in the catch below.
                app.net.HttpConnection getter = new app.net.HttpConnection(new URL(URL), 8000);
                getter.connect();
                html = getter.readContent();
                errorText = null;
                // A null body is treated as empty text, so its length of 0 sends it to the
                // fallback below.
                Spanned spanned = html == null ? new SpannableString("") : Html.fromHtml(html);
                // Short or blocked results are extracted again with the second parser
                if(spanned.length() < 500
                        || org.apache.commons.lang3.StringUtils.containsAny(html, "readability was unable to parse this page for content",
                        "disable your ad blocker", "you are using an ad blocker")
                        || org.apache.commons.lang3.StringUtils.containsIgnoreCase(URL, "twitter.com")){
                    // The fallback's body replaces html, and its title becomes errorText, which
                    // showArticle uses as the title. For example, a page whose rendered text is
                    // 320 characters fails the 500 test, so the fetcher's result replaces the
                    // first one.
                    app.article.FetchResult parsedArticle = new app.article.ArticleFetcher().fetch(url, 5000, true);
                    html = parsedArticle.getBody();
                    errorText = parsedArticle.getTitle();
                }
                // Reduces the markup to the tags jsoup's relaxed safelist allows. The regex that
                // follows turns "abc<p>x</p>" into "<p>x</p>" and leaves a string with no '<'
                // unchanged.
                html = org.jsoup.Jsoup.clean(html, org.jsoup.safety.Safelist.relaxed());
                // Drop any text before the first tag
                html = html.replaceFirst("^[^<]*<", "<");
            }catch (Throwable e){
                // Any Throwable is classified. onPostExecute checks error first, so html that was
                // only partly processed is never shown.
                error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each fetch starts in the loading
            // state.
            showLoading();
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The spinner stops in both outcomes. On error, the stored title and html keep their
            // values from the last success.
            stopRefreshing();
            if (error != null) {
                showError(error);
                return;
            }
            // Stored on the fragment so onShownChanged can redraw the article later.
            ReaderFragment.this.html = html;
            ReaderFragment.this.errorText = errorText;
            showContent(errorText, html);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reader, container, false);
        bindViews(v);
        setupRefresh();
        setupViews();
        // Reset for the new view hierarchy, so loadArticle fetches into these views even if an
        // earlier view already loaded.
        loaded = false;
        loadArticle();
        return v;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Starts the fetch that loadArticle held back for the readability flag. Without that flag,
        // loaded is already true and the call returns at once.
        loadArticle();
        updateToolbar();
    }

    @Override
    public boolean hasNsfwContent(){
        return true;
    }

    /**
     * Sets the URL, in small text, as the action-bar title and clears the subtitle. In podcast
     * mode, or when the host has no AppCompat action bar, the bar is left untouched.
     */
    private void updateToolbar() {
        if (isPodcastMode) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null || !(activity instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity.getSupportActionBar() == null) {
            return;
        }
        appCompatActivity.getSupportActionBar().setTitle(Html.fromHtml("<small><small>" + url + "</small></small>"));
        appCompatActivity.getSupportActionBar().setSubtitle(null);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEventHolder touchEventHolder) {
        MotionEvent ev = touchEventHolder.getEvent();
        forwardTouch(ev);
        if(scrollView !=  null){
            scrollView.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before disabling ToggleFlag, the reverse of the order in onResume.
        if(isPodcastMode){
            EventBusHelper.unregisterSafely(this);
            ToggleFlag.disable();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only podcast mode enables ToggleFlag and subscribes to touch events.
        if(isPodcastMode){
            ToggleFlag.enable();
            EventBusHelper.registerSafely(this);
        }
    }
}
