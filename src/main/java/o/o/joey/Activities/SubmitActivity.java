package o.o.joey.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

import app.sidebar.SubredditSuggestAdapter;

import net.dean.jraw.RedditClient;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.drafts.DraftStore;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import editor.RichEditorHelper;

import app.util5.ErrorClassifier.ErrorType;

import app.holder.CallbackFlagHolder;

import org.greenrobot.eventbus.Subscribe;

import app.errors.CodedException;

import app.feed.SubmissionViewHolder;

import app.actions.MediaCache;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui3.ClickListener;

import markdown.MarkdownConverter;
import app.markdown.MarkdownOptions;

import app.link.LinkOpener;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Submission;

import o.o.joey.MyApplication;
import o.o.joey.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.greenrobot.eventbus.ThreadMode;

import app.presenter.FlairAdapter;
import app.presenter.SubmissionContext;
import app.post.SubmissionBottomSheet;
import app.presenter.SubmissionLayouts;
import app.post.PostPresenter;

import app.photoviewer.SubredditRulesDialog;

import app.prefs.StatePrefs;

import app.theme.ThemeTinter;

import app.mention.SuggestionInserter;
import app.mention.MentionHelper;
import app.mention.UserSuggestAdapter;

import app.task.Task2;
import app.task.TaskQueue;

import org.apache.commons.lang3.StringUtils;

import app.util5.ColorUtils;
import theme.ThemeCache;

import app.settings.AppSettings;
import app.core.DialogUtils2;
import api.ApiError;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.ConnectivityHelper;
import app.util5.ContributionCache;
import app.util5.RetryableAsyncTask;
import app.util5.DisplayUtils;
import app.core.DialogUtils;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import app.text.TitleFetcher;
import app.text.EditorToolbar;
import app.reddit.model.Captcha;
import net.dean.jraw.ApiException;

/**
 * Acts as the listener for the subreddit and user suggestion adapters and for SuggestionInserter,
 * so names chosen in the subreddit dropdown or in the floating suggestionList come back through
 * onSuggestionChosen and onUserSelected.
 */
public class SubmitActivity
    extends EditorActivity
    implements
    SubredditSuggestAdapter.SuggestionListener,
    UserSuggestAdapter.UserSelectionListener,
    SuggestionInserter.SuggestionListener {
    private static final Pattern URL_PATTERN = Pattern.compile(
        "\\b(((https?|ftp|file|mailto|data|irc)(://))|((www\\.)|(m\\.)))[-a-zA-Z0-9+&@#/%?=~_|!:,\\.;\\*\\\\]*[-a-zA-Z0-9+&@#/%=~_|\\*]");
    private static Rect tempRect = new Rect();
    /**
     * Set only when the intent carries a preview URI; showMessage then puts a theme preview
     * description in front of the body instead of using the base handling.
     */
    private boolean themePreview;
    Submission submission;
    View submitContainer;
    View discardContainer;
    EditText titleField;
    AutoCompleteTextView subredditField;
    View textContainer;
    ScrollView crosspostContainer;
    EditText replyEditor;
    WebView editorWebView;
    View urlContainer;
    EditText urlField;
    EditText imageUrlField;
    TabLayout tabs;
    AppCompatCheckBox sendRepliesCheckbox;
    View imageContainer;
    View editorActions;
    View suggestTitleButton;
    View selectImageButton;
    Button selectGifButton;
    ImageView previewImage;
    Button setFlairButton;
    TextView flairTextView;
    AppCompatCheckBox spoilerCheckbox;
    AppCompatCheckBox nsfwCheckbox;
    Button selectImageCustomButton;
    View advancedClickable;
    View advancedContainer;
    View advanceArrow;
    TextView mediaFileNameView;
    /**
     * Kept so that a second tap on submit while a send is in progress reopens that task's progress
     * dialog instead of starting another send.
     */
    SubmitTask submitTask;
    View rulesButton;
    private ListView suggestionList;
    /**
     * Reused while its status is not FINISHED, so repeated taps on the flair button show the same
     * picker again instead of loading the flairs twice.
     */
    private SubmissionBottomSheet.FlairSelectTask flairSelectTask;
    /**
     * Subreddit text at the moment a flair was last chosen; the subreddit field's watcher compares
     * the typed text with it to bring that flair back.
     */
    private String flairSubreddit;
    private String flairText;
    /**
     * Toolbar height captured by the first hideAppBar call while the bar is still full size;
     * showAppBar animates back to this value.
     */
    int appBarHeight;
    ValueAnimator appBarAnimator;
    ProgressBar subredditProgress;
    SubredditSuggestAdapter subredditAdapter;
    UserSuggestAdapter userAdapter;
    /**
     * Flair sent with the post; lastFlair and lastFlairText keep the most recent non-null choice
     * and survive when the shown flair is cleared.
     */
    net.dean.jraw.models.FlairTemplate flair;
    net.dean.jraw.models.FlairTemplate lastFlair;
    String lastFlairText;
    FetchTitleTask fetchTitleTask;
    TaskQueue backgroundTasks = new TaskQueue("submit");
    /**
     * Set when handleIntent moves focus to the title; the next hideAppBar consumes it to use
     * longAnimDuration exactly once.
     */
    boolean firstFocus = false;
    /**
     * Durations in milliseconds for the toolbar height animations.
     */
    int longAnimDuration = 1000;
    int shortAnimDuration = 250;
    /**
     * Null means not loaded yet; the getter fills it on first use.
     */
    Set<String> subredditSuggestions = null;
    Set<String> userSuggestions = null;
    /**
     * Backing list for the subreddit field's dropdown, refilled from the account's subscriptions
     * by setupSubredditField.
     */
    List<String> subredditList = new ArrayList<>();
    /**
     * Alt text of the last inserted media; submitMedia sends it only when it is non-empty.
     */
    String imageAlt = null;
    /**
     * A non-empty id switches the screen to crosspost mode: setupTabs shows a single tab,
     * onTabChanged shows the preview instead of the text editor, and submit sends a crosspost.
     */
    private String crosspostId = null;
    /**
     * Written by SubmitTask from the server reply and read by getLastMediaType to change the media
     * kind for a retry.
     */
    private boolean onlyImages = false;

    private void setupAdvancedSection() {}

    private void setupMediaButtons() {
        selectImageButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                SubmitActivity.this.launchImageChooser();
            }
        });
        // Html.fromHtml lets the label resource carry markup.
        selectGifButton.setText(Html.fromHtml(DialogUtils2.getString(R.string.select_gif)));
        selectGifButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                SubmitActivity.this.launchMediaChooser();
            }
        });
        selectImageCustomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    private void setupSubmitButton() {
        submitContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Checks run in the order subreddit, title, then the selected tab's own field, and
                // the first failure marks and focuses that field and stops. Position 0 has no body
                // check, so a text post or a crosspost can go out with an empty body; position 1
                // needs a URL, and any other position needs an image URL, reported by a toast
                // instead of a field error.
                if (StringUtils.isEmpty(SubmitActivity.this.subredditField.getText())) {
                    SubmitActivity.this.subredditField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                    SubmitActivity.this.subredditField.requestFocus();
                    return;
                }
                if (StringUtils.isEmpty(SubmitActivity.this.titleField.getText())) {
                    SubmitActivity.this.titleField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                    SubmitActivity.this.titleField.requestFocus();
                    return;
                }
                if (SubmitActivity.this.tabs.getSelectedTabPosition() != 0) {
                    if (SubmitActivity.this.tabs.getSelectedTabPosition() == 1) {
                        if (StringUtils.isEmpty(SubmitActivity.this.urlField.getText())) {
                            SubmitActivity.this.urlField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                            SubmitActivity.this.urlField.requestFocus();
                            return;
                        }
                    } else if (StringUtils.isEmpty(SubmitActivity.this.imageUrlField.getText())) {
                        DialogUtils.showToast(R.string.no_image_selected_error, 2);
                        return;
                    }
                }
                // Only one send at a time: a running task just gets its progress dialog shown
                // again, while a finished or cancelled one is replaced by a new instance whose
                // error fields start empty.
                SubmitTask task = SubmitActivity.this.submitTask;
                if (task != null && task.isRunning()) {
                    SubmitActivity.this.submitTask.showProgress();
                    return;
                }
                SubmitActivity.this.submitTask = new SubmitTask().start();
            }
        });
    }

    private void setupSuggestTitleButton() {
        suggestTitleButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (StringUtils.isEmpty(SubmitActivity.this.urlField.getText())) {
                    SubmitActivity.this.urlField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                    SubmitActivity.this.urlField.requestFocus();
                    return;
                }
                // A fetch still in flight is cancelled first, so its onCancelled dismisses its
                // dialog and only the newest fetch can write the title.
                AsyncTask task = SubmitActivity.this.fetchTitleTask;
                if (task != null) {
                    task.cancel(true);
                }
                SubmitActivity.this.fetchTitleTask = new FetchTitleTask();
                SubmitActivity.this.fetchTitleTask.execute(new Void[0]);
            }
        });
    }

    /**
     * Exactly one of the four containers ends up visible. Position 0 shows the text editor, or the
     * crosspost preview when crosspostId is set; position 1 shows the URL field; any other
     * position shows the image section.
     */
    private void onTabChanged(int position) {
        if (position == 0) {
            if (StringUtils.isEmpty(crosspostId)) {
                setTextVisible(true);
                setCrosspostVisible(false);
            } else {
                setCrosspostVisible(true);
                setTextVisible(false);
            }
            setUrlVisible(false);
            setImageVisible(false);
        } else if (position == 1) {
            setUrlVisible(true);
            setCrosspostVisible(false);
            setTextVisible(false);
            setImageVisible(false);
        } else {
            setCrosspostVisible(false);
            setUrlVisible(false);
            setTextVisible(false);
            setImageVisible(true);
        }
    }

    /**
     * Must run before any other setup, since styling, listeners and the intent handling all read
     * these fields.
     */
    private void bindViews() {
        rulesButton = findViewById(R.id.rulesButton);
        mediaFileNameView = (TextView) findViewById(R.id.media_file_name_textview);
        nsfwCheckbox = (AppCompatCheckBox) findViewById(R.id.set_nsfw_checkbox);
        spoilerCheckbox = (AppCompatCheckBox) findViewById(R.id.set_spoiler_checkbox);
        advanceArrow = findViewById(R.id.advance_arrow);
        advancedContainer = findViewById(R.id.advanced_container);
        advancedClickable = findViewById(R.id.advanced_clickable);
        selectImageCustomButton = (Button) findViewById(R.id.select_image_custom_1);
        suggestionList = (ListView) findViewById(R.id.suggestion_listView);
        submitContainer = findViewById(R.id.submitContainer);
        discardContainer = findViewById(R.id.discardContainer);
        titleField = (EditText) findViewById(R.id.title_entry_field);
        subredditField = (AutoCompleteTextView) findViewById(R.id.subreddit_entry_field);
        textContainer = findViewById(R.id.text_container);
        crosspostContainer = (ScrollView) findViewById(R.id.crosspost_container);
        replyEditor = (EditText) findViewById(R.id.ReplyEditor);
        editorWebView = (WebView) findViewById(R.id.editor_webview);
        urlContainer = findViewById(R.id.url_container);
        urlField = (EditText) findViewById(R.id.url_entry_field);
        imageUrlField = (EditText) findViewById(R.id.image_url_field);
        tabs = (TabLayout) findViewById(R.id.fixed_tabs_submit_activity);
        sendRepliesCheckbox = (AppCompatCheckBox) findViewById(R.id.send_replies_checkbox);
        setFlairButton = (Button) findViewById(R.id.set_flair_button);
        flairTextView = (TextView) findViewById(R.id.flair_text_view);
        editorActions = findViewById(R.id.editor_actions);
        suggestTitleButton = findViewById(R.id.suggest_title);
        imageContainer = findViewById(R.id.imageContainer);
        selectImageButton = findViewById(R.id.select_image);
        selectGifButton = (Button) findViewById(R.id.select_gif);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        subredditProgress = (ProgressBar) findViewById(R.id.subreddit_entry_progress);
    }

    /**
     * Removes backslashes from the links found in the given text.
     */
    public static String unescapeUrls(String text) {
        // A null text is returned as it is.
        if (text == null) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            matcher.appendReplacement(buffer, StringUtils.replace(new String(matcher.group()), "\\\\", ""));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Loaded on first use and cached for the life of the activity, so subreddits that change later
     * are not seen until the screen is created again.
     */
    private Set<String> getSubredditSuggestions() {
        if (subredditSuggestions == null) {
            subredditSuggestions = MentionHelper.getSuggestedSubreddits();
        }
        return subredditSuggestions;
    }

    /**
     * Cached like the subreddit set; the lookup is made with a null argument.
     */
    private Set<String> getUserSuggestions() {
        if (userSuggestions == null) {
            userSuggestions = MentionHelper.getSuggestedUsers(null);
        }
        return userSuggestions;
    }

    /**
     * Returns false for empty names, for names that only browse listings (checked
     * case-insensitively, so "All" is rejected), and for galnonia names joined with "+", such
     * as "pics+funny".
     */
    private boolean isValidSubreddit(String name) {
        String[] reserved = {"frontpage", "all", "random", "randomnsfw", "myrandom", "mod", "friends", "popular"};
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        // The bound 8 is the length of the reserved array, so adding a reserved name needs this
        // bound raised as well.
        for (int i = 0; i < 8; i++) {
            if (name.equalsIgnoreCase(reserved[i])) {
                return false;
            }
        }
        return !name.contains("+");
    }

    /**
     * Clearing with null shows the set-flair button again but leaves lastFlair, lastFlairText and
     * flairSubreddit untouched, which is what lets the subreddit watcher restore them. Example:
     * pick a flair for "pics", type "picsx" and the flair is cleared; delete the "x" and the text
     * equals flairSubreddit again, so the "pics" flair returns.
     */
    private void setFlair(net.dean.jraw.models.FlairTemplate flair, String flairText) {
        this.flair = flair;
        this.flairText = flairText;
        if (flair == null) {
            setFlairButton.setVisibility(View.VISIBLE);
            flairTextView.setVisibility(View.GONE);
        } else {
            FlairAdapter.bindFlairText(flairTextView, flair);
            setFlairButton.setVisibility(View.GONE);
            flairTextView.setVisibility(View.VISIBLE);
            lastFlair = flair;
            lastFlairText = flairText;
            flairSubreddit = UiHelper.toStringOrNull(subredditField.getText());
        }
    }

    private void setSubredditText(String name) {
        // Detach the adapter so that setting the text does not trigger the dropdown
        if (subredditField.getAdapter() instanceof SubredditSuggestAdapter) {
            // The same adapter is put back right after setting the text, so later typing filters
            // the subscription list as before.
            SubredditSuggestAdapter adapter = (SubredditSuggestAdapter) subredditField.getAdapter();
            subredditField.setAdapter(null);
            subredditField.setText(name);
            subredditField.setAdapter(adapter);
        } else {
            subredditField.setText(name);
        }
    }

    private void setCrosspostVisible(boolean visible) {
        if (visible) {
            crosspostContainer.setVisibility(View.VISIBLE);
        } else {
            crosspostContainer.setVisibility(View.GONE);
        }
    }

    private void showDiscardDialog() {
        // The dialog cannot be cancelled by tapping outside, so the user must pick discard, cancel
        // or, when offered, save as draft; discard closes the screen without storing anything.
        MaterialDialog.Builder builder = DialogUtils2.builder(this).title(R.string.discard_dialog_title).positiveText(R.string.discard_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction button) {
                SubmitActivity.this.finish();
            }
        }).cancelable(false).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction button) {
                dialog.dismiss();
            }
        });
        // The save option appears only when DraftStore.hasContent reports content for the editors
        // and mode passed in; text in the URL or image fields alone does not enable it.
        if (DraftStore.hasContent(this, editorWebView, replyEditor, isUploadEnabled())) {
            builder.neutralText(R.string.save_as_draft).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction button) {
                    try {
                        // Markdown mode stores the EditText text with false; rich mode stores the
                        // web editor's HTML with true, and only when its plain text is non-empty.
                        // When the active editor is empty nothing is stored, yet the screen still
                        // closes.
                        if (SubmitActivity.this.isUploadEnabled()) {
                            if (!StringUtils.isEmpty(SubmitActivity.this.replyEditor.getText())) {
                                DraftStore.getInstance().addDraft(UiHelper.toStringOrNull(SubmitActivity.this.replyEditor.getText()), false);
                            }
                        } else if (!StringUtils.isEmpty(DraftStore.getEditorPlainText(SubmitActivity.this))) {
                            DraftStore.getInstance().addDraft(DraftStore.getEditorText(SubmitActivity.this), true);
                        }
                        // The screen closes only after a save that did not throw. A CodedException
                        // shows a toast and keeps the screen open.
                        SubmitActivity.this.finish();
                    } catch (CodedException e) {
                        DialogUtils.showToast(e.getDescription(), 6);
                    }
                }
            });
        }
        DialogUtils.showDialog(builder.build());
    }

    private void setImageVisible(boolean visible) {
        if (visible) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
    }

    private void setUrlVisible(boolean visible) {
        if (visible) {
            urlContainer.setVisibility(View.VISIBLE);
        } else {
            urlContainer.setVisibility(View.GONE);
        }
    }

    private void setTextVisible(boolean visible) {
        if (visible) {
            textContainer.setVisibility(View.VISIBLE);
        } else {
            textContainer.setVisibility(View.GONE);
        }
    }

    private void showCrosspostPreview() {
        // Returns when no submission was found in the cache for the intent's token.
        if (submission == null) {
            return;
        }
        // A ScrollView holds a single child, so the previous preview is removed before the new
        // post view is added.
        crosspostContainer.removeAllViews();
        SubmissionContext type = SubmissionContext.USER_PROFILE;
        View postView = SubmissionLayouts.createSubmissionViewDefault(crosspostContainer, type);
        SubmissionViewHolder holder = new SubmissionViewHolder(postView, type);
        new PostPresenter(holder, submission, this, null, type, null, null, getToolbarTheme(), null, null).bind(false);
        crosspostContainer.addView(postView);
        // The preview is disabled recursively after binding, so taps inside it do nothing.
        ViewUtils.setEnabledRecursive(postView, false);
    }

    private void setupEditor() {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // One listener serves both the web editor and the EditText, and only the visible
                // one reacts, so the hidden editor of the other mode cannot toggle the actions
                // bar.
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Losing focus hides the keyboard for that view's window and slides the editor
                // actions out, setting them GONE right after the animation starts; gaining focus
                // makes them visible and slides them in.
                if (!hasFocus) {
                    InputMethodManager systemService = (InputMethodManager) SubmitActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                if (hasFocus) {
                    SubmitActivity.this.editorActions.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(SubmitActivity.this, R.anim.slide_up);
                    SubmitActivity.this.editorActions.startAnimation(animation);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(SubmitActivity.this, R.anim.slide_down);
                    SubmitActivity.this.editorActions.startAnimation(animation);
                    SubmitActivity.this.editorActions.setVisibility(View.GONE);
                }
            }
        };
        editorWebView.setOnFocusChangeListener(focusListener);
        replyEditor.setOnFocusChangeListener(focusListener);
        replyEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = UiHelper.toStringOrNull(editable);
                // Each change passes the full text to SuggestionInserter.applyAutocomplete, which
                // calls back into the suggestion listener methods of this activity.
                SuggestionInserter.applyAutocomplete(SubmitActivity.this.replyEditor, text, SubmitActivity.this);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        replyEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText text = SubmitActivity.this.replyEditor;
                SuggestionInserter.applyAutocomplete(text, UiHelper.toStringOrNull(text.getText()), SubmitActivity.this);
                // Returning false leaves the touch to the EditText, so cursor placement and focus
                // still happen after the autocomplete check.
                return false;
            }
        });
    }

    private void setupSubredditField() {
        subredditList.clear();
        // The dropdown is seeded from the subscriptions of the current account's user name.
        subredditList.addAll(FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername()));
        SubredditSuggestAdapter adapter = new SubredditSuggestAdapter(this, R.layout.sub_item_drawer, subredditList, this, false, false);
        subredditField.setAdapter(adapter);
        // A threshold of 1 opens the dropdown after the first typed character.
        subredditField.setThreshold(1);
        subredditField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Restore the last chosen flair while the subreddit it was chosen for is entered
                if (StringUtils.equals(UiHelper.toStringOrNull(editable), SubmitActivity.this.flairSubreddit)) {
                    SubmitActivity.this.setFlair(SubmitActivity.this.lastFlair, SubmitActivity.this.lastFlairText);
                } else {
                    // Any other text clears the shown flair, because a flair is chosen for one
                    // subreddit.
                    SubmitActivity.this.setFlair(null, null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    private void layoutSuggestionList() {
        // Posted so the field heights are measured before they are summed.
        suggestionList.post(new Runnable() {
            @Override
            public void run() {
                // Width is the smaller of half the screen and 200dp: on a 1080 px wide screen at
                // density 3, half is 540 and 200dp is 600, so the width is 540. The height covers
                // the subreddit field, title field and replies checkbox, and the top margin puts
                // the list just below the tabs; the cast needs the parent to give
                // MarginLayoutParams.
                int width = Math.min(DisplayUtils.getScreenWidth() / 2, DisplayUtils.dpToPx(200));
                int height = SubmitActivity.this.subredditField.getHeight() + SubmitActivity.this.titleField.getHeight()
                        + SubmitActivity.this.sendRepliesCheckbox.getHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) SubmitActivity.this.suggestionList
                        .getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.topMargin = SubmitActivity.this.tabs.getHeight();
                SubmitActivity.this.suggestionList.setLayoutParams(layoutParams);
            }
        });
    }

    private void setupTabs() {
        // Called from initViews and again from handleIntent when a crosspost id arrives; removing
        // all tabs first lets the second call replace the three post-type tabs with the single
        // crosspost tab.
        if (StringUtils.isEmpty(crosspostId)) {
            tabs.removeAllTabs();
            tabs.addTab(tabs.newTab().setText(R.string.submit_text));
            tabs.addTab(tabs.newTab().setText(R.string.submit_link));
            tabs.addTab(tabs.newTab().setText(R.string.submit_image));
        } else {
            tabs.removeAllTabs();
            tabs.addTab(tabs.newTab().setText(R.string.crosspost));
        }
        // Each call registers one more listener; onTabChanged only sets visibilities, so running
        // it twice for one selection leaves the same state.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SubmitActivity.this.onTabChanged(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
        // Adding the first tab selects it before the listener exists, so the current selection is
        // applied once after the tabs are laid out.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                SubmitActivity.this.onTabChanged(SubmitActivity.this.tabs.getSelectedTabPosition());
            }
        });
        tabs.setBackgroundColor(getToolbarTheme().getPrimaryColor());
    }

    private void initViews() {
        EditorToolbar.bindActions(this, null, null);
        setupSubredditField();
        setupEditor();
        setupTabs();
        setupDiscardButton();
        setupSubmitButton();
        setupSuggestTitleButton();
        setupMediaButtons();
        setupAdvancedSection();
        // Tab text and indicator use the accent of the theme found for the tab view, while
        // setupTabs paints the tab background with the toolbar's primary colour.
        ColorStateList list = DisplayUtils.createColorStateList(ThemeCache.getThemeForView(tabs).getAccentColor());
        tabs.setTabTextColors(list);
        tabs.setSelectedTabIndicatorColor(ThemeCache.getThemeForView(tabs).getAccentColor());
        setupCustomImageButton();
        setupFlairButton();
        setupRulesButton();
    }

    private void handleIntent() {
        // Without extras nothing is prefilled. Extras are applied in a fixed order, so later ones
        // win: EXTRA_SUBJECT overwrites EXTRA_TITLE, and shared text selects the link tab ahead of
        // any shared stream.
        BaseBundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String subreddit = extras.getString("subreddit", "");
        // A usable subreddit fills the field and, after layout, moves focus to the title;
        // firstFocus then makes the first toolbar hide use the long duration.
        if (isValidSubreddit(subreddit)) {
            setSubredditText(subreddit);
            titleField.post(new Runnable() {
                @Override
                public void run() {
                    SubmitActivity.this.titleField.requestFocus();
                    SubmitActivity.this.firstFocus = true;
                }
            });
        }
        String title = extras.getString("EXTRA_TITLE", "");
        if (!StringUtils.isEmpty(title)) {
            titleField.setText(title);
        }
        String textContent = extras.getString("EXTRA_TEXT_CONTENT", "");
        if (!StringUtils.isEmpty(textContent)) {
            // Markdown mode sets the text directly. Rich mode queues a task on backgroundTasks
            // that initializes the web editor and then converts the markdown to HTML and sets it
            // on the main thread.
            if (isUploadEnabled()) {
                replyEditor.setText(textContent);
            } else {
                backgroundTasks.enqueue(new Task2() {
                    @Override
                    public void execute() {
                        RichEditorHelper.init(SubmitActivity.this.getWebView());
                        DialogUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                String html = RichEditorHelper.markdownToHtml(textContent);
                                SubmitActivity.this.richEditor.setHtml(html);
                            }
                        });
                    }
                });
            }
        }
        String previewUri = extras.getString("EXTRA_PREVIEW_URI", "");
        if (!StringUtils.isEmpty(previewUri)) {
            try {
                Uri uri = Uri.parse(previewUri);
                List<Uri> list = new ArrayList<>();
                list.add(uri);
                // themePreview is set before the media is processed, so showMessage puts the theme
                // preview text in front of the body.
                themePreview = true;
                processMedia(list, false);
            } catch (Exception e) {}
        }
        // A non-empty value under this key becomes the crosspost id and rebuilds the tabs for
        // crosspost mode.
        String crosspost = extras.getString("0dsldskl3209", "");
        if (!StringUtils.isEmpty(crosspost)) {
            crosspostId = crosspost;
            setupTabs();
        }
        String submissionToken = extras.getString("EXTRA_SUBMISSION_TOKEN", "");
        if (!StringUtils.isEmpty(submissionToken)) {
            // The token looks up a submission held by ContributionCache and shows it as the
            // crosspost preview; showCrosspostPreview does nothing if the lookup gives null.
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
            showCrosspostPreview();
        }
        Intent intent = getIntent();
        String subject = extras.getString(Intent.EXTRA_SUBJECT, "");
        if (!StringUtils.isEmpty(subject)) {
            titleField.setText(subject);
        }
        // Shared text is taken as a link: it fills the URL field and selects tab 1. A shared
        // stream instead selects tab 2 and is handed to forwardMedia.
        if (intent.hasExtra(Intent.EXTRA_TEXT) && !StringUtils.isEmpty(extras.getString(Intent.EXTRA_TEXT, ""))) {
            String sharedText = extras.getString(Intent.EXTRA_TEXT);
            urlField.setText(sharedText);
            tabs.getTabAt(1).select();
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Uri stream = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                List<Uri> list = new ArrayList<>();
                list.add(stream);
                tabs.getTabAt(2).select();
                forwardMedia(list);
            }
        }
    }

    private void applySubmissionOptions(AccountManager.SubmissionBuilder builder) {
        // A null builder leaves nothing to change.
        if (builder == null) {
            return;
        }
        // Copies the three checkboxes onto the builder; a flair id with flairText is added only
        // when a flair is chosen, and resubmit(true) is set when the app setting
        // isSubmitOptionEnabled is off.
        builder.sendRepliesToInbox(sendRepliesCheckbox.isChecked()).spoiler(spoilerCheckbox.isChecked()).nsfw(nsfwCheckbox.isChecked());
        net.dean.jraw.models.FlairTemplate flair = this.flair;
        if (flair != null) {
            builder.flair(flair.getId(), flairText);
        }
        if (!AppSettings.getInstance().isSubmitOptionEnabled()) {
            builder.resubmit(true);
        }
    }

    private void styleViews() {
        ThemeTinter.tintEditText(subredditField);
        ThemeTinter.tintEditText(titleField);
        ThemeTinter.tintEditText(urlField);
        ThemeTinter.tintEditText(imageUrlField);
        ThemeTinter.tintEditText(replyEditor);
        ThemeTinter.tintProgressBar(subredditProgress);
        // The editor background is removed after tinting, so only its text colours come from the
        // theme.
        replyEditor.setBackground(null);
        ThemeTinter.tintCheckBox(sendRepliesCheckbox, null);
        ThemeTinter.tintCheckBox(spoilerCheckbox, null);
        ThemeTinter.tintCheckBox(nsfwCheckbox, null);
        subredditField.setTextColor(ThemeCache.getThemeForView(subredditField).getMainTextColor().intValue());
    }

    private void setupFlairButton() {
        ClickListener listener = new ClickListener() {
            @Override
            public void onClicked(View view) {
                try {
                    // An unfinished picker task is reused and its dialog shown again rather than
                    // starting a second load.
                    if (SubmitActivity.this.flairSelectTask != null
                            && SubmitActivity.this.flairSelectTask.getStatus() != AsyncTask.Status.FINISHED) {
                        SubmitActivity.this.flairSelectTask.showDialog();
                        return;
                    }
                    String subreddit = UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText());
                    if (StringUtils.isEmpty(subreddit)) {
                        SubmitActivity.this.subredditField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                        SubmitActivity.this.subredditField.requestFocus();
                    } else {
                        // Flairs are loaded for the subreddit typed at this moment; picking one
                        // calls setFlair, which records that name in flairSubreddit, and the
                        // Runnable callback clears the flair.
                        SubmitActivity.this.flairSelectTask =
                                new SubmissionBottomSheet.FlairSelectTask(SubmitActivity.this, subreddit, new FlairAdapter.FlairListener() {
                            @Override
                            public void onFlairChanged(net.dean.jraw.models.FlairTemplate selectedFlair, String text) {
                                SubmitActivity.this.setFlair(selectedFlair, text);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                SubmitActivity.this.setFlair(null, null);
                            }
                        }, false);
                        SubmitActivity.this.flairSelectTask.start();
                    }
                } catch (Throwable e) {}
            }
        };
        // Both the button and the shown flair text open the picker, so tapping a chosen flair lets
        // the user change it.
        setFlairButton.setOnClickListener(listener);
        flairTextView.setOnClickListener(listener);
    }

    private void setupCustomImageButton() {
        selectImageCustomButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The focus request is posted so it runs after the click is handled, while
                // showCustomHostDialog opens right away.
                SubmitActivity.this.imageUrlField.post(new Runnable() {
                    @Override
                    public void run() {
                        SubmitActivity.this.imageUrlField.requestFocus();
                    }
                });
                SubmitActivity.this.showCustomHostDialog();
            }
        });
    }

    private void setupDiscardButton() {
        discardContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Closes at once only when the editor has no content and both URL fields are
                // empty; subreddit and title are not checked, so a form with only a title closes
                // without asking. onBackPressed applies the same test.
                if (!DraftStore.hasContent(SubmitActivity.this, SubmitActivity.this.editorWebView, SubmitActivity.this.replyEditor, SubmitActivity.this.isUploadEnabled())
                        && StringUtils.isEmpty(SubmitActivity.this.urlField.getText()) && StringUtils.isEmpty(SubmitActivity.this.imageUrlField.getText())) {
                    SubmitActivity.this.finish();
                } else {
                    SubmitActivity.this.showDiscardDialog();
                }
            }
        });
    }

    private void setupRulesButton() {
        rulesButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (StringUtils.isEmpty(SubmitActivity.this.subredditField.getText())) {
                    SubmitActivity.this.subredditField.setError(SubmitActivity.this.getString(R.string.error_editor_blank));
                    SubmitActivity.this.subredditField.requestFocus();
                    return;
                }
                FragmentManager manager = SubmitActivity.this.getSupportFragmentManager();
                // The rules dialog is opened for the subreddit name exactly as typed, under the
                // fragment tag "rules_frag".
                SubredditRulesDialog.newInstance(UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText())).show(manager, "rules_frag");
            }
        });
    }

    @Override
    protected WebView getWebView() {
        return editorWebView;
    }

    @Override
    protected AccountManager.Kind getLastMediaType() {
        // With no media kind recorded, image is assumed. Only a video changes: with onlyImages
        // true it is sent as videogif, with it false it stays video, and every other kind passes
        // through unchanged.
        AccountManager.Kind kind = super.getLastMediaType();
        if (kind == null) {
            kind = AccountManager.Kind.image;
        }
        return kind == AccountManager.Kind.video && onlyImages ? AccountManager.Kind.videogif : kind;
    }

    @Override
    public void onSubredditSuggested(String query) {
        // A fresh adapter over a copy of the cached set is built for each query and filtered to
        // it; subredditAdapter keeps it for onListChanged.
        SubredditSuggestAdapter adapter = subredditAdapter = new SubredditSuggestAdapter(this, R.layout.sub_item_drawer, new ArrayList<>(getSubredditSuggestions()), this, false, false);
        suggestionList.setAdapter(adapter);
        subredditAdapter.getFilter().filter(query);
        suggestionList.setVisibility(View.VISIBLE);
    }

    void hideAppBar() {
        // The toolbar height is read only while appBarHeight is still 0. Hide and show share
        // appBarAnimator, so either call is ignored while the other's animation runs.
        if (appBarHeight == 0) {
            appBarHeight = toolbar.getHeight();
        }
        if (this.appBarAnimator != null && this.appBarAnimator.isRunning()) {
            return;
        }
        (this.appBarAnimator = ValueAnimator.ofInt(appBarHeight, 0)).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((AppBarLayout.LayoutParams) SubmitActivity.this.toolbar.getLayoutParams()).height = (Integer) animator.getAnimatedValue();
                SubmitActivity.this.toolbar.requestLayout();
            }
        });
        this.appBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (SubmitActivity.this.getSupportActionBar() != null) {
                    SubmitActivity.this.getSupportActionBar().hide();
                }
            }
        });
        // firstFocus is cleared here, so only the first hide after handleIntent focused the title
        // takes 1000 ms; all later ones take 250 ms.
        if (firstFocus) {
            firstFocus = false;
            this.appBarAnimator.setDuration(longAnimDuration);
        } else {
            this.appBarAnimator.setDuration(shortAnimDuration);
        }
        this.appBarAnimator.start();
    }

    @Override
    protected int getWebViewId() {
        return R.id.root_layout;
    }

    @Override
    protected void onMediaInserted(String url, String alt) {
        try {
            // The URL fills the image field that the submit check requires on the image tab, and
            // the alt text is kept for submitMedia.
            this.imageAlt = alt;
            imageUrlField.setText(url);
        } catch (Exception e) {}
    }

    @Override
    public void onListChanged() {
        // Subreddit suggestions are checked against the reply editor only while it has focus.
        if (replyEditor.hasFocus()) {
            SuggestionInserter.checkTopSubredditSuggestion(subredditAdapter, replyEditor, this);
        }
    }

    @Override
    protected void onFileUploaded(String path, Uri uri) {
        try {
            super.onFileUploaded(path, uri);
            MediaCache.getImageLoader().displayImage("file://" + path, previewImage);
            if (uri != null) {
                String fileName = FileUtils.getFileName(uri, MyApplication.getInstance());
                this.mediaFileNameView.setText(fileName);
            } else {
                this.mediaFileNameView.setText(R.string.unknown_media_selected);
            }
        } catch (Throwable e) {}
    }

    void showAppBar() {
        if (this.appBarAnimator != null && this.appBarAnimator.isRunning()) {
            return;
        }
        (this.appBarAnimator = ValueAnimator.ofInt(0, appBarHeight)).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((AppBarLayout.LayoutParams) SubmitActivity.this.toolbar.getLayoutParams()).height = (Integer) animator.getAnimatedValue();
                SubmitActivity.this.toolbar.requestLayout();
            }
        });
        this.appBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (SubmitActivity.this.getSupportActionBar() != null) {
                    SubmitActivity.this.getSupportActionBar().show();
                }
            }
        });
        this.appBarAnimator.setDuration(shortAnimDuration);
        this.appBarAnimator.start();
    }

    @Override
    public void onSuggestionChosen(String name) {
        // While the subreddit field has focus the name goes there: replace removes every
        // INVISIBLE_SPACE in it, not only the leading one, then the dropdown closes and focus
        // moves to the title. Otherwise the name is inserted into the reply editor as a mention,
        // with true where onUserSelected passes false.
        if (subredditField.hasFocus()) {
            String prefix = SubredditSuggestAdapter.INVISIBLE_SPACE;
            setSubredditText(StringUtils.startsWith(name, prefix) ? name.replace(prefix, "") : name);
            subredditField.dismissDropDown();
            titleField.post(new Runnable() {
                @Override
                public void run() {
                    SubmitActivity.this.titleField.requestFocus();
                }
            });
        } else {
            SuggestionInserter.insertMention(name, true, replyEditor, this);
        }
    }

    @Override
    protected void showMessage(String url, String extra) {
        // Only after a preview URI came in through the intent: the formatted description with the
        // URL goes before the existing body, as plain text in markdown mode or as HTML in the rich
        // editor, the latter queued on backgroundTasks. All other messages take the base path.
        if (themePreview) {
            if (isUploadEnabled()) {
                replyEditor.setText(DialogUtils2.formatString(R.string.theme_preview_desc, url) + "\n\n" + replyEditor.getText());
            } else {
                backgroundTasks.enqueue(new Task2() {
                    @Override
                    public void execute() {
                        DialogUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                String html = DraftStore.getEditorText(SubmitActivity.this);
                                String content = DialogUtils2.formatString(R.string.theme_preview_desc_html, url) + html;
                                SubmitActivity.this.richEditor.setHtml(content);
                            }
                        });
                    }
                });
            }
        } else {
            super.showMessage(url, extra);
        }
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // True exactly when the rich editor is not supported on this device.
        return !RichEditorHelper.isSupported();
    }

    @Override
    public boolean isUploadEnabled() {
        // Decides which editor the screen uses: true means the plain EditText with markdown, false
        // the rich web editor. It is true when the rich editor is unsupported, or else when the
        // markdown editor preference is set.
        if (isMultiSelectEnabled()) {
            return true;
        }
        return StatePrefs.getInstance().isMarkdownEditor();
    }

    @Override
    public void onUserSuggested(String query) {
        // Works like onSubredditSuggested but for users, and it does not change the list's
        // visibility itself.
        UserSuggestAdapter adapter = this.userAdapter = new UserSuggestAdapter(this, R.layout.user_suggest_item, new ArrayList<>(getUserSuggestions()), this);
        suggestionList.setAdapter(adapter);
        this.userAdapter.getFilter().filter(query);
    }

    @Override
    protected void showLinkUrl(String message) {
        super.showLinkUrl(message);
    }

    @Override
    protected boolean useSwipeBack() {
        return false;
    }

    @Override
    public void onUserSelected(String name) {
        SuggestionInserter.insertMention(name, false, replyEditor, this);
    }

    @Override
    public void updateToolbar() {
        // The condition reduces to the rich editor being unsupported, since isMultiSelectEnabled
        // is exactly that test.
        if (isMultiSelectEnabled() && !RichEditorHelper.isSupported()) {
            DialogUtils.showToast(R.string.md_lock_message_prelollipop, 2);
        }
    }

    @Override
    public void onNoSuggestion() {
        suggestionList.setVisibility(View.GONE);
    }

    @Override
    public void completeUserSuggestion() {
        // Offers the top user match from the adapter built by the last onUserSuggested call.
        SuggestionInserter.checkTopUserSuggestion(userAdapter, replyEditor, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 345 && resultCode == RESULT_OK) {
            intent.getStringExtra("RESULT_URL");
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same emptiness test as the discard button; any content leads to
        // showDiscardDialog instead of leaving.
        if (!DraftStore.hasContent(this, editorWebView, replyEditor, isUploadEnabled()) && StringUtils.isEmpty(urlField.getText()) && StringUtils.isEmpty(imageUrlField.getText())) {
            super.onBackPressed();
        } else {
            showDiscardDialog();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the views are bound before styling and listeners read them, the toolbar
        // exists before the layout listener asks for the action bar, and handleIntent runs last
        // because it relies on the tabs and listeners being in place.
        super.onCreate(bundle);
        setContentView(R.layout.submit_activity);
        bindViews();
        setupToolbar("", R.id.toolbar, true, false);
        styleViews();
        initViews();
        View root = findViewById(R.id.activityRoot);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (SubmitActivity.this.getSupportActionBar() == null) {
                    return;
                }
                // The keyboard is considered open when it takes more than 200dp of the window
                if (root.getRootView().getHeight() - root.getHeight() > DisplayUtils.dpToPx(200)) {
                    // Example: with a 2000 px root view and a 1200 px activity root at density 3,
                    // the 800 px difference is more than 600, so the keyboard counts as open.
                    // Portrait then always hides the toolbar, landscape only when the setting
                    // allows it, and a closed keyboard brings a hidden toolbar back.
                    if (SubmitActivity.this.getSupportActionBar().isShowing()) {
                        if (UiHelper.isLandscape()) {
                            if (AppSettings.getInstance().shouldHideToolbarInLandscape()) {
                                SubmitActivity.this.hideAppBar();
                            }
                        } else {
                            SubmitActivity.this.hideAppBar();
                        }
                    }
                } else if (!SubmitActivity.this.getSupportActionBar().isShowing()) {
                    SubmitActivity.this.showAppBar();
                }
            }
        });
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue holding the editor setup and theme preview tasks before the base
        // teardown.
        TaskQueue queue = backgroundTasks;
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallbackFlagHolder event) {
        // Only events whose callback is this activity count. A true flag shows the subreddit
        // spinner only while the subreddit field has focus, and a false flag hides it whatever the
        // focus.
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                if (SubmitActivity.this.subredditProgress != null && event.getCallback() == SubmitActivity.this) {
                    if (event.getFlag()) {
                        if (SubmitActivity.this.subredditField.hasFocus()) {
                            SubmitActivity.this.subredditProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SubmitActivity.this.subredditProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Paired with registration in onResume, so events reach this screen only while it is
        // resumed.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onTopMatch() {
        // The list is sized before it is made visible, so it appears with its final bounds.
        layoutSuggestionList();
        suggestionList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMediaReceived(List<Uri> list) {
        // Media picked here is processed with true, while the intent's preview path passes false.
        processMedia(list, true);
    }

    /**
     * Request body that reports the upload progress in percent to a listener.
     */
    public static class ProgressRequestBody extends RequestBody {
        /**
         * Replaced on each writeTo, so a body written again counts from zero.
         */
        protected CountingSink countingSink;
        protected RequestBody delegate;
        protected ProgressListener listener;

        public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public long contentLength() {
            try {
                // OkHttp treats -1 as an unknown length; CountingSink then reports no progress.
                return delegate.contentLength();
            } catch (IOException e) {
                return -1L;
            }
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The delegate writes into a buffer over a CountingSink over the real sink; the flush
            // pushes the last buffered bytes through CountingSink, so they are both counted and
            // sent.
            BufferedSink bufferedSink = Okio.buffer(countingSink = new CountingSink(sink));
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }

        public interface ProgressListener {
            void onProgress(int percent);
        }

        protected final class CountingSink extends ForwardingSink {
            private long bytesWritten = 0L;

            public CountingSink(Sink sink) {
                super(sink);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted only after the downstream write returns, so a write that
                // throws does not advance the progress. The content length is read again on each
                // write.
                super.write(source, byteCount);
                long total = bytesWritten += byteCount;
                long length = ProgressRequestBody.this.contentLength();
                // The float division truncates toward zero when cast back, so 1023 of 2048 bytes
                // reports 49. Nothing is reported while the length is unknown.
                if (length > 0) {
                    ProgressRequestBody.this.listener.onProgress((int) (total * 100.0F / length));
                }
            }
        }
    }

    /**
     * Constructed on the main thread, so the progress dialog is built there. start shows it and
     * marks running, onPreExecute cancels when offline, doInBackground submits with at most one
     * retry, and onPostExecute or onCancelled clear running.
     */
    private class SubmitTask extends RetryableAsyncTask<Void, Void> {
        boolean running;
        private ApiError error;
        private MaterialDialog progressDialog;
        private Captcha captcha;
        private String captchaAnswer;
        private String errorMessage;

        public SubmitTask() {
            createProgressDialog();
        }

        private void submit() throws ApiException, MalformedURLException, Exception {
            // Picks the request from the selected tab: tab 0 is a crosspost when crosspostId is
            // set and otherwise a self post, with the text from the EditText in markdown mode or
            // from the rich editor; tab 1 is a link, and any other tab is media.
            if (SubmitActivity.this.tabs.getSelectedTabPosition() == 0) {
                if (!StringUtils.isEmpty(SubmitActivity.this.crosspostId)) {
                    submitCrosspost();
                } else if (SubmitActivity.this.isUploadEnabled()) {
                    submitSelf(UiHelper.toStringOrNull(SubmitActivity.this.replyEditor.getText()));
                } else {
                    // The rich editor's HTML is cleaned with Jsoup's relaxed safelist and
                    // converted to MultiMarkdown with tables and strikethrough. Then each doubled
                    // backslash before "^" becomes one, so "a\\^b" with two backslashes turns into
                    // "a\^b", and unescapeUrls drops doubled backslashes inside links.
                    String html = Jsoup.clean(DraftStore.getEditorText(SubmitActivity.this), Safelist.relaxed());
                    MarkdownOptions options = MarkdownOptions.create();
                    options.htmlMode = MarkdownOptions.HtmlMode.MULTI_MARKDOWN;
                    options.tables = options.strikethrough = true;
                    submitSelf(SubmitActivity.unescapeUrls(StringUtils.replace(new MarkdownConverter(options).convert(html), "\\\\^", "\\^")));
                }
            } else if (SubmitActivity.this.tabs.getSelectedTabPosition() == 1) {
                submitLink();
            } else {
                submitMedia();
            }
        }

        private void submitCrosspost() throws ApiException {
            AccountManager.SubmissionBuilder builder = new AccountManager.SubmissionBuilder(AccountManager.Kind.crosspost,
                    UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText()), UiHelper.toStringOrNull(SubmitActivity.this.titleField.getText()));
            builder.crosspostFullname(SubmitActivity.this.crosspostId);
            SubmitActivity.this.applySubmissionOptions(builder);
            // The captcha overload is used only when a captcha exists and its answer is non-empty;
            // either way the new post is opened and the screen finishes.
            Submission submission = captcha != null && !StringUtils.isEmpty(captchaAnswer) ? new AccountManager(redditClient).submit(builder, captcha, captchaAnswer)
                    : new AccountManager(redditClient).submit(builder);
            LinkOpener.open(false, SubmitActivity.this, submission, false, false, null, null);
            SubmitActivity.this.finish();
        }

        private void submitMedia() throws MalformedURLException, ApiException {
            // The kind comes from getLastMediaType, so a retry after ONLY_IMAGES_ALLOWED sends a
            // video as videogif.
            AccountManager.SubmissionBuilder builder = new AccountManager.SubmissionBuilder(SubmitActivity.this.getLastMediaType(),
                    UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText()), UiHelper.toStringOrNull(SubmitActivity.this.titleField.getText()));
            builder.url(UiHelper.toStringOrNull(SubmitActivity.this.imageUrlField.getText()));
            if (!StringUtils.isEmpty(SubmitActivity.this.imageAlt)) {
                builder.imageAlt(SubmitActivity.this.imageAlt);
            }
            SubmitActivity.this.applySubmissionOptions(builder);
            // The raw JSON reply is read because it carries either a post id or a websocket_url.
            // With an id the post is loaded, its reply setting applied by a separate call, and
            // opened; with a websocket_url that URL is opened, and a failure to open it still
            // closes the screen. With neither, the method returns with no error and the screen
            // stays.
            JsonNode node = new AccountManager(redditClient).submitRaw(builder, captcha, captchaAnswer).getJson();
            if (DialogUtils2.hasPath(node, "json", "data", "id")) {
                Submission submission = redditClient.getSubmission(node.get("json").get("data").get("id").asText());
                new AccountManager(redditClient).sendRepliesToInbox(submission, SubmitActivity.this.sendRepliesCheckbox.isChecked());
                LinkOpener.open(false, SubmitActivity.this, submission, false, false, null, null);
                SubmitActivity.this.finish();
            } else if (DialogUtils2.hasPath(node, "json", "data", "websocket_url")) {
                String websocketUrl = node.get("json").get("data").get("websocket_url").asText();
                try {
                    LinkOpener.openRedditUrl(false, SubmitActivity.this, websocketUrl);
                } catch (Throwable e) {}
                SubmitActivity.this.finish();
            }
        }

        private void submitLink() throws MalformedURLException, ApiException {
            AccountManager.SubmissionBuilder builder = new AccountManager.SubmissionBuilder(AccountManager.Kind.link,
                    UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText()), UiHelper.toStringOrNull(SubmitActivity.this.titleField.getText()));
            // A MalformedURLException from here becomes the bad URL message in doInBackground.
            builder.url(UiHelper.toStringOrNull(SubmitActivity.this.urlField.getText()));
            SubmitActivity.this.applySubmissionOptions(builder);
            Submission submission = captcha != null && !StringUtils.isEmpty(captchaAnswer) ? new AccountManager(redditClient).submit(builder, captcha, captchaAnswer)
                    : new AccountManager(redditClient).submit(builder);
            LinkOpener.open(false, SubmitActivity.this, submission, false, false, null, null);
            SubmitActivity.this.finish();
        }

        private void submitSelf(String text) throws ApiException {
            AccountManager.SubmissionBuilder builder = new AccountManager.SubmissionBuilder(AccountManager.Kind.self,
                    UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText()), UiHelper.toStringOrNull(SubmitActivity.this.titleField.getText()));
            // The body may be empty, since the submit button does not check it on this tab.
            builder.selfText(text);
            SubmitActivity.this.applySubmissionOptions(builder);
            Submission submission = captcha != null && !StringUtils.isEmpty(captchaAnswer) ? new AccountManager(redditClient).submit(builder, captcha, captchaAnswer)
                    : new AccountManager(redditClient).submit(builder);
            LinkOpener.open(false, SubmitActivity.this, submission, false, false, null, null);
            SubmitActivity.this.finish();
        }

        private void createProgressDialog() {
            String content = SubmitActivity.this.getString(R.string.submission_progress_content);
            // An indeterminate progress dialog built once per task; showProgress reopens this same
            // instance.
            progressDialog = DialogUtils2.builder(SubmitActivity.this).content(content).progress(true, 0).build();
        }

        private void showError(String message) {
            // The progress dialog is dismissed first, so only the error dialog remains on screen.
            progressDialog.dismiss();
            String title = SubmitActivity.this.getString(R.string.error_post_submission);
            DialogUtils.showDialog(DialogUtils2.builder(SubmitActivity.this).title(title).content(message).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction button) {
                    dialog.dismiss();
                }
            }).build());
        }

        @Override
        public void onLoginFinished(List<Exception> errors, RedditClient response) {
            super.onLoginFinished(errors, response);
            // A login that ends with the task cancelled clears running, so the next tap can start
            // a fresh task.
            if (isCancelled()) {
                running = false;
            }
        }

        @Override
        protected void onError(ApiError info, ErrorType type) {}

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared on every run so the video-to-videogif switch in getLastMediaType only
            // applies after this run's server reply.
            SubmitActivity.this.onlyImages = false;
            // Submits only while no error is recorded on this instance; each tap that starts a
            // send builds a new SubmitTask, so both fields start null.
            if (errorMessage == null && error == null) {
                int retry = 0;
                int retried = 0;
                // A subreddit that only allows images gets one more attempt with the changed kind
                do {
                    // On the second pass retried becomes 1 and the first error is cleared, so a
                    // retry that succeeds ends with nothing shown.
                    if (retry != 0) {
                        retried = 1;
                        errorMessage = null;
                    }
                    try {
                        submit();
                    } catch (Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            // Example: a video sent to an images-only subreddit fails with
                            // ONLY_IMAGES_ALLOWED, onlyImages becomes true and retry 1, and the
                            // second submit goes out as videogif.
                            if (StringUtils.equalsIgnoreCase(apiException.getReason(), "ONLY_IMAGES_ALLOWED")) {
                                SubmitActivity.this.onlyImages = true;
                                retry = 1;
                            } else {
                                retry = 0;
                            }
                            errorMessage = apiException.getExplanation();
                            // For this reason the server's explanation is replaced by a local
                            // message.
                            if (StringUtils.equalsIgnoreCase(apiException.getReason(), "MEDIA_UPLOADS_NOTALLOWED")) {
                                errorMessage = DialogUtils2.getString(R.string.media_uploads_notallowed);
                            }
                            // A crosspost to an unknown subreddit gets one of two messages, chosen
                            // by FeatureFlags.isEnabled for that name, which is passed twice to
                            // the format.
                            if (!StringUtils.isEmpty(SubmitActivity.this.crosspostId) && StringUtils.equalsIgnoreCase(apiException.getReason(), "SR_NOT_FOUND")) {
                                String subreddit = UiHelper.toStringOrNull(SubmitActivity.this.subredditField.getText());
                                if (FeatureFlags.getInstance().isEnabled(subreddit)) {
                                    errorMessage = DialogUtils2.formatString(R.string.crosspost_not_allowed, subreddit, subreddit);
                                } else {
                                    errorMessage = DialogUtils2.formatString(R.string.crosspost_only_subscribed, subreddit, subreddit);
                                }
                            }
                            // In a do-while, continue jumps straight to the condition and skips
                            // the reset below. After ONLY_IMAGES_ALLOWED on the first pass (retry
                            // 1, retried 0) the loop runs once more; any ApiException on the
                            // second pass ends it, because retried is then 1.
                            continue;
                        }
                        // Other failures end the loop at once: a bad URL gets a fixed message and
                        // anything else is kept as an ApiError.
                        if (e instanceof MalformedURLException) {
                            errorMessage = SubmitActivity.this.getString(R.string.error_bad_url_post);
                        } else {
                            error = ApiError.from(e);
                        }
                    }
                    retry = 0;
                } while (retry != 0 && retried == 0);
                return null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The connectivity check runs before the background work; after cancel(true),
            // onCancelled clears running instead of onPostExecute.
            if (!ConnectivityHelper.isOnline(true)) {
                showError(SubmitActivity.this.getString(R.string.error_no_internet));
                cancel(true);
            }
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            String message = errorMessage;
            // A non-empty message wins over the ApiError, and an empty message falls back to the
            // error's toString. A successful send shows nothing here, since the submit methods
            // already opened the post and closed the screen.
            if (message != null || error != null) {
                try {
                    String text = "";
                    if (!StringUtils.isEmpty(message)) {
                        text = errorMessage;
                    } else {
                        ApiError info = error;
                        if (info != null) {
                            text = info.toString();
                        }
                    }
                    showError(text);
                } catch (Exception e) {}
            }
            // Cleared last, after any error dialog, so the next tap starts a new task.
            running = false;
        }

        public void showProgress() {
            MaterialDialog dialog = progressDialog;
            if (dialog != null) {
                DialogUtils.showDialog(dialog);
            }
        }

        /**
         * running is set before super.start, so isRunning is already true for a tap that comes
         * before the background work begins; returning this lets the caller store the task in one
         * expression.
         */
        public SubmitTask start() {
            showProgress();
            running = true;
            super.start();
            return this;
        }
    }

    /**
     * Fetches the page title for the URL field on a background thread behind a progress dialog and
     * writes it into the title field.
     */
    private class FetchTitleTask extends AsyncTask<Void, Void, Void> {
        ApiError error;
        String errorMessage;
        String url;
        String title = "";
        MaterialDialog progressDialog = DialogUtils2.builder(SubmitActivity.this).content(R.string.fetching_title).progress(true, 0).build();

        public FetchTitleTask() {}

        @Override
        protected Void doInBackground(Void... params) {
            // parsedUrl stays null when the URL cannot be parsed, so a bad URL only sets
            // errorMessage and returns. A MalformedURLException from TitleFetcher after a
            // successful parse sets both fields, and onPostExecute shows errorMessage. Throwables
            // that are not Exceptions are wrapped before ApiError.from.
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
                title = TitleFetcher.fetchTitle(url);
            } catch (Throwable e) {
                if (e instanceof MalformedURLException) {
                    errorMessage = SubmitActivity.this.getString(R.string.error_bad_url_post);
                    if (parsedUrl == null) {
                        return null;
                    }
                }
                error = ApiError.from(e instanceof Exception ? (Exception) e : new Exception(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the dialog is no longer showing, the result is dropped, the title included.
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            if (!StringUtils.isEmpty(errorMessage)) {
                DialogUtils.showToast(errorMessage, 4);
                return;
            }
            ApiError info = error;
            if (info != null) {
                DialogUtils.showToast(info.getMessage(), 3);
                return;
            }
            // On success the fetched title replaces the field and the keyboard is hidden for
            // whichever view has focus.
            SubmitActivity.this.titleField.setText(title);
            View currentFocus = SubmitActivity.this.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager systemService = (InputMethodManager) SubmitActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.showDialog(progressDialog);
            // The URL is read here on the main thread; doInBackground only uses this copy and
            // never reads the field.
            url = UiHelper.toStringOrNull(SubmitActivity.this.urlField.getText());
        }
    }
}
