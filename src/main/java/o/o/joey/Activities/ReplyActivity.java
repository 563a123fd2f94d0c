/*
 * Lets the user reply to a submission, comment or message, compose a new private message, or edit
 * a comment or a submission's self text. onCreate first reads the intent extras, resolving tokens
 * through ContributionCache, CommentNodeCache and ReplyCache, and the flags set there decide what
 * each later setup step shows and prefills. The submit button sends edits to SubmitTask and
 * replies or new messages to ReplyTask; both do their network work in the background and report
 * back through ReplyListener, an EventBus event or a toast. The body comes from the EditText when
 * isUploadEnabled is true, otherwise from the web editor's HTML converted to markdown.
 * Autocomplete callbacks from SuggestionInserter and the suggest adapters fill and place a
 * floating suggestion list near the cursor.
 */
package o.o.joey.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import o.o.joey.R;

import app.holder.SubmissionEvent;
import app.sidebar.SubredditSuggestAdapter;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.ConnectivityHelper;
import app.util5.ContributionCache;
import app.util5.RetryableAsyncTask;
import app.util5.EditTextUtils;
import api.ApiError;
import app.mention.SuggestionInserter;
import app.mention.MentionHelper;
import app.mention.UserSuggestAdapter;
import app.ui3.ClickListener;
import styling.ViewStyler;
import app.html.TextFormatter;
import app.prefs.StatePrefs;
import app.drafts.DraftStore;
import app.errors.CodedException;
import device.DeviceUtils;
import app.util5.FileUtils;
import cache.CommentNodeCache;
import app.text.EditorToolbar;
import app.text.ReplyCache;
import stats.ReplyTracker;
import app.comments.CommentThreadPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

/**
 * SuggestionInserter and the two suggest adapters call back into this activity through these three
 * interfaces, so every autocomplete step ends up changing suggestionListView.
 */
public class ReplyActivity extends EditorActivity implements SubredditSuggestAdapter.SuggestionListener,
        UserSuggestAdapter.UserSelectionListener, SuggestionInserter.SuggestionListener {

    /**
     * Returned by getWebView; it is the active editor whenever isUploadEnabled is false.
     */
    WebView editorWebView;
    EditText replyEditor;

    /**
     * Prefilled text from the caller; a non-blank value makes hasBody true and so forces the
     * EditText editor.
     */
    String body;
    TextView parentCommentView;

    EditText usernameEdit;
    EditText subjectEdit;
    View composeMessageHeader;
    View parentCommentContainer;

    /**
     * Key into ContributionCache; when it is blank and the activity is not editing a comment, a
     * message request becomes a compose and anything else is closed.
     */
    String contributionToken;
    String username;
    String subject;

    /**
     * Key into CommentNodeCache, needed only when editing a comment.
     */
    String commentNodeToken;
    /**
     * Key into ReplyCache for the listener that is told about a successful edit or reply.
     */
    String listenerToken;

    Contribution contribution;
    boolean editingComment;
    boolean editingSubmission;

    private CommentNode commentNode;
    ReplyListener listener;

    /**
     * isCompose is set only in readIntentExtras, when the contribution token is blank,
     * editingComment is false and isMessage is true.
     */
    private boolean isMessage;
    private boolean isCompose;
    /**
     * Set in onDestroy and read from ReplyTask.onPostExecute so no error dialog is shown for a
     * destroyed activity; volatile because it is written and read from task callbacks.
     */
    private volatile boolean destroyed = false;

    @Override
    protected WebView getWebView() {
        return editorWebView;
    }

    @Override
    protected int getWebViewId() {
        return R.id.root_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before the setup calls below, because populateFields,
        // setupParentComment and setupEditor all read the flags and objects it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        parentCommentView = (TextView) findViewById(R.id.parentComment);
        replyEditor = (EditText) findViewById(R.id.ReplyEditor);
        editorWebView = (WebView) findViewById(R.id.editor_webview);
        usernameEdit = (EditText) findViewById(R.id.username_edittext);
        subjectEdit = (EditText) findViewById(R.id.subject_edittext);
        composeMessageHeader = findViewById(R.id.composeMessageHeader);
        parentCommentContainer = findViewById(R.id.parentCommentContainer);
        suggestionListView = (ListView) findViewById(R.id.suggestion_listView);

        readIntentExtras();
        setupToolbar("", R.id.toolbar, true, false);
        initEditors();
        setupSubmitLabel();
        populateFields();
        setupParentComment();
        EditorToolbar.bindActions(this, null, null);
        setupButtons();
        setupEditor();
        positionSuggestions();
        // Starts with the suggestion list hidden until an autocomplete callback shows it.
        onNoSuggestion();

    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        Bundle bundle = getIntent().getExtras();

        // Without extras there is nothing to reply to, so the activity is closed.
        if (bundle == null) {
            finish();
            return;
        }

        isMessage = bundle.getBoolean("extra_message", false);
        editingComment = bundle.getBoolean("extra_edit_comment", false);
        editingSubmission = bundle.getBoolean("extra_edit_submission", false);
        username = bundle.getString("extra_username", "");
        subject = bundle.getString("extra_message_subject", "");
        body = bundle.getString("extra_body", "");

        contributionToken = bundle.getString("extra_contribution_token");
        // finish only schedules the close, so the rest of this method still runs after it.
        if (org.apache.commons.lang3.StringUtils.isBlank(contributionToken) && !editingComment) {
            if (isMessage) {
                isCompose = true;
            } else {
                finish();
            }
        }

        // Looked up even for a compose, where the token is blank and contribution is expected to
        // come back empty.
        contribution = ContributionCache.getInstance().getContribution(contributionToken);

        // A reply needs its target; only compose and comment edits go on without a cached
        // contribution.
        if (contribution == null && !isCompose && !editingComment) {
            finish();
        }

        commentNodeToken = bundle.getString("extra_commentNode_token", "");

        if (!org.apache.commons.lang3.StringUtils.isBlank(commentNodeToken)) {
            commentNode = CommentNodeCache.getInstance().getComment(commentNodeToken);
        }

        // Editing a comment needs the cached node and a non-null getComment(), since both the editor
        // prefill and SubmitTask read getComment().
        if (editingComment && (commentNode == null || commentNode.getComment() == null)) {
            finish();
        }

        // The key string must match exactly what the launching code puts in the extras.
        listenerToken = bundle.getString("extra_listner_token", "");

        if (!org.apache.commons.lang3.StringUtils.isBlank(listenerToken)) {
            listener = ReplyCache.getInstance().get(listenerToken);
        }

    }

    private void initEditors() {

        ViewStyler.style(usernameEdit);
        ViewStyler.style(subjectEdit);

        ViewStyler.style(replyEditor);
        // Removing the background drops the EditText's default underline drawable.
        replyEditor.setBackground(null);

    }

    private void setupSubmitLabel() {
        TextView submit = (TextView) findViewById(R.id.submit);
        // Messages get the send label; other modes keep the label from the layout.
        if (isMessage) submit.setText(R.string.send_button);

    }

    private void positionSuggestions(){
        // Posted so the toolbar, parent comment and editor have been laid out and report real
        // heights.
        suggestionListView.post(new Runnable() {
            @Override
            public void run() {
                // Width is half the screen capped at 200dp; for example a 1080px wide screen at
                // density 3 gives min(540, 600) = 540px.
                int width = Math.min(DisplayUtils.getScreenWidth() / 2, DisplayUtils.dpToPx(200));
                int height = 0;

                // When the parent comment is showing, the list takes its height and sits right
                // under the toolbar, covering the parent text instead of the editor.
                if(parentCommentView.getVisibility() == View.VISIBLE && parentCommentView.getHeight() > 0){
                    height = parentCommentView.getHeight();
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                        suggestionListView.getLayoutParams();

                layoutParams.width = width;
                layoutParams.height = height;

                layoutParams.topMargin = toolbar.getHeight();

                // Otherwise the list is 150dp tall and placed relative to the cursor, whose y from
                // getCursorCoordinates is relative to the editor and is shifted by the editor's
                // visible top.
                if(height == 0){
                    layoutParams.height = DisplayUtils.dpToPx(150);

                    float[] position = new float[2];
                    EditTextUtils.getCursorCoordinates(replyEditor, position);
                    int cursorPosition = (int) position[1];

                    replyEditor.getGlobalVisibleRect(visibleRect);
                    cursorPosition = visibleRect.top + cursorPosition;

                    // Example with toolbar 168px and list 450px: a cursor at 800 is below 618, so
                    // the list stays under the toolbar above the cursor; a cursor at 500 with
                    // visible bottom 1200 has 700px below it, so the list starts at the cursor.
                    if(cursorPosition > (layoutParams.topMargin + layoutParams.height)){
                        //Don't overwrite topMargin
                    } else if (visibleRect.bottom - cursorPosition > layoutParams.height) {
                        layoutParams.topMargin = cursorPosition;
                    } else if (cursorPosition - layoutParams.topMargin > visibleRect.bottom - cursorPosition) {
                        layoutParams.height = cursorPosition - layoutParams.topMargin;
                    } else {
                        layoutParams.topMargin = cursorPosition;
                        layoutParams.height = visibleRect.bottom - cursorPosition;
                    }
                }

                suggestionListView.setLayoutParams(layoutParams);

            }
        });
    }

    /**
     * One static scratch Rect shared by all instances; it is only filled on the UI thread inside
     * positionSuggestions.
     */
    private static Rect visibleRect = new Rect();

    private void populateFields() {

        if (isCompose) {
            composeMessageHeader.setVisibility(View.VISIBLE);
        }

        // A username passed in is fixed: TYPE_NULL stops the keyboard from editing it, and focus
        // moves to the subject when that still needs typing.
        if (!org.apache.commons.lang3.StringUtils.isBlank(username)) {
            usernameEdit.setText(username);
            usernameEdit.setInputType(InputType.TYPE_NULL);

            if (org.apache.commons.lang3.StringUtils.isBlank(subject)) {
                subjectEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        subjectEdit.requestFocus();
                    }
                });
            }
        }

        if (!org.apache.commons.lang3.StringUtils.isBlank(subject)) {
            subjectEdit.setText(subject);
        }

        // A non-blank body makes isMultiSelectEnabled and so isUploadEnabled true, so this branch
        // runs whenever body is set; the prefill is posted until the editor is attached.
        if (!org.apache.commons.lang3.StringUtils.isBlank(body) && isUploadEnabled()) {
            if (replyEditor != null) {
                replyEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        replyEditor.setText(body);
                        replyEditor.requestFocus();

                        // Puts the cursor after the prefilled text; any failure is ignored and the
                        // cursor stays where setText left it.
                        try {
                            replyEditor.setSelection(replyEditor.getText().length());
                        } catch (Throwable ex) {

                        }

                    }
                });
            }
        }

        // Replies and edits focus whichever editor isUploadEnabled selects; compose leaves focus
        // to the username or subject handling above.
        if (!isCompose) {
            if (isUploadEnabled()) {
                if (replyEditor != null) {
                    replyEditor.post(new Runnable() {
                        @Override
                        public void run() {
                            replyEditor.requestFocus();
                        }
                    });
                }
            } else {
                if (editorWebView != null) {
                    editorWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            editorWebView.requestFocus();
                        }
                    });
                }
            }
        }

    }

    private void setupParentComment() {

        // The parent text is shown only for replies; compose and comment edits hide the container.
        if (!isCompose && !editingComment) {

            String parentComment = "";

            if (contribution instanceof Submission) {
                Submission submission = (Submission) contribution;
                // A submission shows its text only when it is a self post and has non-empty
                // getSelftext(). Otherwise the container is hidden.
                if (!org.apache.commons.lang3.BooleanUtils.isTrue(submission.isSelfPost()) || submission.getSelftext().isEmpty()) {
                    parentCommentContainer.setVisibility(View.GONE);
                    return;
                }
                parentComment = TextFormatter.formatText(submission.getSelftext());
            } else if (contribution instanceof Comment) {
                parentComment = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(((Comment) contribution).getBody());
            } else if (contribution instanceof Message) {
                parentComment = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(((Message) contribution).getBody());
            }

            parentCommentView.setText(parentComment);
            // Selectable so the user can copy parts of the parent into the reply.
            parentCommentView.setTextIsSelectable(true);

        } else {
            parentCommentContainer.setVisibility(View.GONE);
        }
    }

    private void setupButtons() {
        setupDiscardButton();
        setupSubmitButton();
    }

    private void setupEditor() {

        replyEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides both the keyboard and the suggestion list, since hideKeyboard
                // calls onNoSuggestion.
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        // A tap can move the cursor to another word, so autocomplete is rerun on touch; returning
        // false lets the EditText still handle the tap and place the cursor.
        replyEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SuggestionInserter.applyAutocomplete(replyEditor, replyEditor.getText().toString(), ReplyActivity.this);
                return false;
            }
        });

        replyEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String text = s.toString();
                // Every edit reruns autocomplete on the whole text, which leads to the suggestion
                // callbacks below.
                SuggestionInserter.applyAutocomplete(replyEditor, text, ReplyActivity.this);
            }
        });

        if (isCompose)
            replyEditor.setHint(R.string.hint_editor_compose_message);

        // readIntentExtras closes the activity when this node or its comment is missing, so this
        // prefill only skips while closing.
        if (editingComment && commentNode != null && commentNode.getComment() != null) {
            replyEditor.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(commentNode.getComment().getBody()));
        }

        // Submission edits prefill the unescaped self text; contribution must be a Submission here
        // or the cast throws.
        if(editingSubmission && contribution != null){
            Submission submission = (Submission) contribution;
            if(submission != null){
                replyEditor.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(submission.getSelftext()));
            }

        }

    }

    /**
     * Callbacks for the screen that opened this activity, found through listenerToken.
     * onReplySubmitted gets the string returned by ReplyTask.submitReply, not the text that was
     * typed.
     */
    public interface ReplyListener {
        void onCommentEdited(CommentNode commentNode);
        void onReplySubmitted(Contribution contribution, String body);
    }

    /**
     * Loaded lazily by getSubredditSuggestions and then kept for the life of the activity.
     */
    Set<String> subredditSuggestions = null;
    SubredditSuggestAdapter subItemAdapter;

    UserSuggestAdapter userSuggestAdapter;
    ListView suggestionListView;

    @Override
    public void onListChanged() {
        // Runs after the adapter's filter changes the list, so the top subreddit match can be
        // checked against the editor text.
        SuggestionInserter.checkTopSubredditSuggestion(subItemAdapter, replyEditor, ReplyActivity.this);
    }

    @Override
    public void onSubredditSuggested(String s) {
        // A new adapter is built on each call from the cached set, filtered by the typed fragment,
        // and the list is shown at once.
        ArrayList<String> subreddits = new ArrayList<>(getSubredditSuggestions());
        subItemAdapter = new SubredditSuggestAdapter(ReplyActivity.this, R.layout.sub_item_drawer,
                subreddits, ReplyActivity.this, false, false);
        suggestionListView.setAdapter(subItemAdapter);
        subItemAdapter.getFilter().filter(s);
        suggestionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoSuggestion() {
        suggestionListView.setVisibility(View.GONE);
    }

    public boolean hasDrawer() {
        return false;
    }

    @Override
    public void onUserSuggested(String s) {
        // Unlike onSubredditSuggested this leaves the list's visibility alone; onTopMatch is what
        // repositions and shows it.
        ArrayList<String> users = new ArrayList<>(getUserSuggestions());
        userSuggestAdapter = new UserSuggestAdapter(ReplyActivity.this, R.layout.user_suggest_item,
                users, ReplyActivity.this);
        suggestionListView.setAdapter(userSuggestAdapter);
        userSuggestAdapter.getFilter().filter(s);
    }

    @Override
    public void onTopMatch() {
        // Recomputes placement before showing, since the cursor has likely moved since the last
        // layout.
        positionSuggestions();
        suggestionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeUserSuggestion() {
        SuggestionInserter.checkTopUserSuggestion(userSuggestAdapter, replyEditor, ReplyActivity.this);
    }

    @Override
    public void onUserSelected(String s) {
        // Both paths insert through insertMention and differ only in the boolean flag; user picks
        // pass false, subreddit picks pass true.
        SuggestionInserter.insertMention(s, false, replyEditor, ReplyActivity.this);
    }

    @Override
    public void onSuggestionChosen(String s) {
        SuggestionInserter.insertMention(s, true, replyEditor, ReplyActivity.this);
    }

    private Set<String> getSubredditSuggestions() {
        // Fetched once per activity; later calls reuse the same set.
        if (subredditSuggestions == null) {
            subredditSuggestions = MentionHelper.getSuggestedSubreddits();
        }

        return subredditSuggestions;
    }

    Set<String> userSuggestions = null;

    private Set<String> getUserSuggestions() {
        if (userSuggestions == null) {
            CommentThreadPresenter listener = null;
            // The current thread's presenter is passed only when the listener is a
            // CommentThreadPresenter; any other listener passes null.
            if (this.listener instanceof CommentThreadPresenter) listener = (CommentThreadPresenter) this.listener;
            userSuggestions = MentionHelper.getSuggestedUsers(listener);
        }

        return userSuggestions;
    }

    private boolean hasBody() {
        return !org.apache.commons.lang3.StringUtils.isBlank(body);
    }

    @Override
    public boolean isMultiSelectEnabled() {
        // On an unsupported device, and when editing or when a body was prefilled, this returns
        // true, which makes isUploadEnabled true and locks the screen to the EditText editor.
        if (!DeviceUtils.isSupported()) return true;

        return editingComment || editingSubmission || hasBody();
    }

    @Override
    public boolean isUploadEnabled() {
        if (isMultiSelectEnabled()) return true;

        // Outside those locked cases the user's markdown editor preference decides: true uses the
        // EditText, false uses the web editor.
        return StatePrefs.getInstance().isMarkdownEditor();

    }

    @Override
    public void updateToolbar() {
        // Only the locked case shows anything. The prefilled body message returns early; otherwise
        // the generic message is filled with the edit type, which is empty when neither edit flag
        // is set, as on an unsupported device with no edit.
        if (isMultiSelectEnabled()) {

            if (!DeviceUtils.isSupported()) {
                DialogUtils.showToast(R.string.md_lock_message_prelollipop, 2);
            }

            if (hasBody()) {
                DialogUtils.showToast(R.string.md_lock_message_received_body, 2);
                return;
            }

            String type = "";
            if (editingComment) {
                type = DialogUtils2.getString(R.string.md_lock_comment_edit);
            } else if (editingSubmission) {
                type = DialogUtils2.getString(R.string.md_lock_post_edit);
            }

            String message = DialogUtils2.formatString(R.string.md_lock_message, type);
            DialogUtils.showToast(message, 2);
        }
    }

    private void hideKeyboard() {
        // Also hides the suggestion list; errors while hiding the keyboard are ignored.
        try {
            onNoSuggestion();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(replyEditor.getWindowToken(), 0);
            }
        } catch (Throwable ex) {
        }
    }

    private void setupSubmitButton() {
        final TextView submit = (TextView) findViewById(R.id.submit);
        findViewById(R.id.submitContainer).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                hideKeyboard();

                // Edits go to SubmitTask. Only a comment edit has to be non-blank; submission self
                // text may be cleared.
                if (editingComment || editingSubmission) {

                    if (editingComment && org.apache.commons.lang3.StringUtils.isBlank(replyEditor.getText().toString())) {
                        replyEditor.setError(getString(R.string.error_editor_blank));
                        replyEditor.requestFocus();
                        return;
                    }

                    // A second tap while the edit is still in progress only shows the progress
                    // dialog again instead of starting another update.
                    if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
                        submitTask.showProgress();
                        return;
                    }

                    submitTask = new SubmitTask();
                    submitTask.start();
                    return;
                }

                // A new message needs both a recipient and a subject before the body is checked.
                if (isCompose) {
                    if (org.apache.commons.lang3.StringUtils.isBlank(usernameEdit.getText().toString())) {
                        usernameEdit.setError(getString(R.string.error_editor_blank));
                        usernameEdit.requestFocus();
                        return;
                    }

                    if (org.apache.commons.lang3.StringUtils.isBlank(subjectEdit.getText().toString())) {
                        subjectEdit.setError(getString(R.string.error_editor_blank));
                        subjectEdit.requestFocus();
                        return;
                    }
                }

                // The blank-body check reads only the EditText; in web editor mode the body is not
                // checked here.
                if (isUploadEnabled() && org.apache.commons.lang3.StringUtils.isBlank(replyEditor.getText().toString())) {
                    replyEditor.setError(getString(R.string.error_editor_blank));
                    replyEditor.requestFocus();
                    return;
                }

                // The running flag, set in ReplyTask.submit, makes repeat taps re-show progress
                // instead of sending twice.
                if (replyTask != null && replyTask.isRunning()) {
                    replyTask.showProgress();
                } else {
                    if (isCompose) {
                        replyTask = new ReplyTask(usernameEdit.getText().toString(),
                                subjectEdit.getText().toString(), getBodyText()).submit();
                    } else {
                        replyTask = new ReplyTask(contribution, getBodyText()).submit();
                    }
                }

            }
        });
    }

    private void setupDiscardButton() {
        TextView discard = (TextView) findViewById(R.id.discard);
        findViewById(R.id.discardContainer).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                hideKeyboard();

                // When there is nothing to confirm the activity is finished here. Otherwise the
                // discard dialog is shown after this check.
                if (!DraftStore.hasContent(ReplyActivity.this, editorWebView, replyEditor,
                        isUploadEnabled())) {
                    finish();
                    return;
                }

                showDiscardDialog();
            }
        });
    }

    private void showDiscardDialog() {
        // Not cancelable, so the user must pick discard, cancel or, when offered, save as draft.
        com.afollestad.materialdialogs.MaterialDialog.Builder discardDialogBuilder = DialogUtils2.builder(this)
                .title(R.string.discard_dialog_title)
                .positiveText(R.string.discard_button)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        ReplyActivity.this.finish();
                    }
                })
                .cancelable(false)
                .negativeText(R.string.cancel)
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                });

        // Save as draft is offered only when the active editor has content.
        if (DraftStore.hasContent(this, editorWebView, replyEditor, isUploadEnabled())) {
            discardDialogBuilder.neutralText(R.string.save_as_draft)
                    .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            try {
                                // The text editor saves its text as a draft. The web editor saves
                                // its HTML, with the second argument true for that
                                // case.
                                if (isUploadEnabled()) {
                                    if (!org.apache.commons.lang3.StringUtils.isBlank(replyEditor.getText())) {
                                        DraftStore.getInstance().addDraft(replyEditor.getText().toString(),
                                                false);
                                    }
                                } else {
                                    if (!org.apache.commons.lang3.StringUtils.isBlank(DraftStore.getEditorPlainText(ReplyActivity.this))) {
                                        DraftStore.getInstance().addDraft(
                                                DraftStore.getEditorText(ReplyActivity.this), true);
                                    }
                                }

                                ReplyActivity.this.finish();
                            } catch (CodedException ex) {
                                DialogUtils.showToast(ex.getDescription(), 6);
                            }
                        }
                    });
        }

        DialogUtils.showDialog(discardDialogBuilder.build());
    }

    private void showError(String error) {
        String title;

        // isMessage is checked first, so message errors use the message title before the edit
        // check.
        if (isMessage) {
            title = getString(R.string.error_message_submission);
        } else if (editingComment || editingSubmission) {
            title = getString(R.string.error_edit_submitting);
        } else {
            title = getString(R.string.error_reply_submission);
        }

        DialogUtils.showDialog(DialogUtils2.builder(this)
                .title(title)
                .content(error)
                .positiveText(R.string.ok)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
        );

    }
    SubmitTask submitTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved content, back opens the discard dialog instead of leaving.
        if (DraftStore.hasContent(this, editorWebView, replyEditor, isUploadEnabled())) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    ReplyTask replyTask;

    /**
     * Saves new text for an existing comment or self post through
     * AccountManager.updateContribution; a failure sets the inherited errorType, which
     * onPostExecute turns into an error dialog.
     */
    private class SubmitTask extends RetryableAsyncTask<Void, Void> {
        String bodyText = "";
        PublicContribution contributionToSubmit = null;
        private com.afollestad.materialdialogs.MaterialDialog progressDialog;

        public SubmitTask() {
            String message = getString(R.string.submitting);
            // The text is read on the UI thread when the task is built, so doInBackground never
            // touches the view.
            bodyText = replyEditor.getText().toString();

            progressDialog = DialogUtils2.builder(ReplyActivity.this)
                    .content(message)
                    .progress(true, 0)
                    .build();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Comment edits take priority; if no target is chosen, the task returns without a
                // request and with errorType unset.
                if (editingComment) {
                    contributionToSubmit = commentNode.getComment();
                } else if (contribution instanceof Submission && editingSubmission) {
                    contributionToSubmit = (Submission) contribution;
                }

                if (contributionToSubmit == null) return null;

                AccountManager manager = new AccountManager(redditClient);
                manager.updateContribution(contributionToSubmit, bodyText);

                // Only comment edits notify the cached node, which onPostExecute then passes to
                // onCommentEdited.
                if (editingComment) {
                    commentNode.notifyCommentChanged(redditClient);
                }

            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On success a comment edit goes to the listener if there is one, while a submission
            // edit posts a SubmissionEvent on the default EventBus; either way the activity then
            // closes.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
            if (errorType != null) {
                showError(errorType.getMessage());
            } else {
                if (ReplyActivity.this.listener != null && editingComment) {
                    ReplyActivity.this.listener.onCommentEdited(commentNode);
                } else if (editingSubmission) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SubmissionEvent((Submission) contributionToSubmit));
                }
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        public void showProgress() {
            if (progressDialog != null) DialogUtils.showDialog(progressDialog);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Errors reported through this path show the error type's text and leave the editor
            // open.
            progressDialog.dismiss();
            showError(errorType.toString());
        }
    }

    /**
     * Sends a reply to contribution or, in compose mode, a new private message. Compose may need a
     * captcha, which is answered on the UI thread while the background thread waits.
     */
    public class ReplyTask extends RetryableAsyncTask<Void, String> {
        private final String bodyText;
        private String username;
        private String subject;
        private app.reddit.model.Captcha captchaInfo;
        private String captchaAnswer;

        private Contribution contribution;
        private String errorMessage;
        private ErrorClassifier.ErrorType errorType2;

        private com.afollestad.materialdialogs.MaterialDialog progressDialog;

        /**
         * Compose constructor; contribution stays null and submitReply goes to InboxManager.
         */
        public ReplyTask(String username, String subject, String bodyText) {
            this.bodyText = bodyText;

            this.username = username;
            this.subject = subject;
            createProgressDialog();
        }

        /**
         * Reply constructor; this contribution shadows the activity's field inside the task.
         */
        public ReplyTask(Contribution contribution, String bodyText) {
            this.contribution = contribution;
            this.bodyText = bodyText;
            createProgressDialog();
        }

        private void createProgressDialog() {
            String message;
            // The progress text follows isMessage, so message replies and new messages share one
            // wording.
            if (isMessage) {
                message = getString(R.string.message_progress_content);
            } else {
                message = getString(R.string.reply_progress_content);
            }

            progressDialog = DialogUtils2.builder(ReplyActivity.this)
                    .content(message)
                    .progress(true, 0)
                    .build();
        }

        @Override
        public void onLoginFinished(List<Exception> errors, net.dean.jraw.RedditClient taskState) {
            super.onLoginFinished(errors, taskState);
            // If cancelled during login, running is cleared so the next tap can start a fresh
            // task.
            if (isCancelled()) running = false;
        }

        /**
         * Set in submit before start and cleared in onCancelled, after a cancelled login and at
         * the end of onPostExecute; setupSubmitButton reads it through isRunning.
         */
        boolean running;

        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        public void showProgress() {
            if (progressDialog != null) DialogUtils.showDialog(progressDialog);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Only compose checks for a captcha. The dialog is built on the UI thread, and
                // this thread then blocks until the dialog is dismissed.
                if (isCompose) {
                    if (new net.dean.jraw.managers.CaptchaHelper(redditClient).isNecessary()) {
                        this.captchaInfo = new net.dean.jraw.managers.CaptchaHelper(redditClient).getNew();

                        ReplyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getLayoutInflater().inflate(R.layout.captcha, null);
                                com.afollestad.materialdialogs.MaterialDialog.Builder captchaDialogBuilder = DialogUtils2
                                        .builder(ReplyActivity.this);

                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(captchaInfo.getImageUrl().toString(),
                                        (ImageView) view.findViewById(R.id.captchaImage)
                                );

                                final com.afollestad.materialdialogs.MaterialDialog dialog = captchaDialogBuilder.customView(view, true).build();

                                // Any dismissal wakes the waiting background thread, whether or
                                // not an answer was entered.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        notifyCaptcha();
                                    }
                                });

                                final Button submitButton = (Button) view.findViewById(R.id.submitButton);
                                final EditText captchaEditText = (EditText) view.findViewById(R.id.captchEditText);

                                submitButton.setOnClickListener(new ClickListener() {
                                    @Override
                                    public void onClicked(View view) {
                                        // An empty answer keeps the dialog open with an error on
                                        // the field.
                                        if (org.apache.commons.lang3.StringUtils.isBlank(captchaEditText.getText().toString())) {
                                            captchaEditText.setError(getString(R.string.error_editor_blank));
                                            return;
                                        }
                                        // Stored before dismiss so the woken background thread
                                        // sees the answer when it reaches submitReply.
                                        captchaAnswer = captchaEditText.getText().toString();
                                        dialog.dismiss();
                                    }
                                });

                                DialogUtils.showDialog(dialog);

                            }
                        });
                        // Blocks until the captcha dialog is dismissed
                        waitForCaptcha();
                    }

                }
            } catch (Exception ex) {
                // API errors keep the server's explanation; other errors are classified into
                // errorType2.
                if (ex instanceof net.dean.jraw.ApiException) {
                    errorMessage = ((net.dean.jraw.ApiException) ex).getExplanation();
                } else {
                    errorType2 = ErrorClassifier.classify(ex);
                    // A 403 from the captcha check is cleared so the reply is still submitted. Any
                    // other classified error, or an ApiException explanation, skips submitReply entirely.
                    if (errorType2 == ErrorClassifier.ErrorType.FORBIDDEN_403) {
                        errorType2 = null;
                    }
                }
            }

            // Sends only when neither error field was set by the captcha step.
            if (org.apache.commons.lang3.StringUtils.isBlank(errorMessage) && errorType2 == null) {

                try {
                    return submitReply();
                } catch (Exception ex) {
                    // Failures from the send itself are recorded the same way as captcha failures,
                    // and null is returned.
                    if (ex instanceof net.dean.jraw.ApiException) {
                        errorMessage = ((net.dean.jraw.ApiException) ex).getExplanation();
                    } else {
                        errorType2 = ErrorClassifier.classify(ex);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            progressDialog.dismiss();
            showError(errorType.toString());
        }

        /**
         * A reply counts as done when submitReply returned non-blank text; compose returns "" and
         * counts as done when no error was recorded.
         */
        boolean canFinish(String bodyText) {
            if (!isCompose) {
                return !org.apache.commons.lang3.StringUtils.isBlank(bodyText);
            } else {
                return org.apache.commons.lang3.StringUtils.isBlank(errorMessage) && errorType2 == null;
            }
        }

        @Override
        protected void onPostExecute(String bodyText) {
            DialogUtils.dismissDialog(progressDialog);
            try {
                if (canFinish(bodyText) || destroyed) {
                } else {
                    String errorText = "";
                    // The API explanation wins over the classified type; if both are empty, as
                    // when a reply returns blank text, the dialog shows an empty message.
                    if (!org.apache.commons.lang3.StringUtils.isBlank(errorMessage)) {
                        errorText = errorMessage;
                    } else if (errorType2 != null) {
                        errorText = errorType2.toString();
                    }
                    progressDialog.dismiss();
                    showError(errorText);
                }
            } catch (Exception ex) {
            }

            // On success the reply is recorded, then the listener is told or, without a listener,
            // a message or reply toast is shown before closing.
            if (canFinish(bodyText)) {
                ReplyTracker.record();

                if (ReplyActivity.this.listener != null) {
                    ReplyActivity.this.listener.onReplySubmitted(contribution, bodyText);
                } else if (isMessage || isCompose) {
                    DialogUtils.showToast(R.string.success_message_sent, 5);
                } else {
                    DialogUtils.showToast(R.string.success_reply_submit, 5);
                }

                try {
                    ReplyActivity.this.finish();
                } catch (Exception ignored) {

                }
            }

            // Cleared whether or not the send worked, so the next tap can retry.
            running = false;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: the error is shown and cancellation is requested, and onCancelled clears
            // running.
            if (!ConnectivityHelper.isOnline(true)) {
                progressDialog.dismiss();
                showError(getString(R.string.error_no_internet));
                cancel(true);
            }
        }

        /**
         * Waits on this task's own monitor; notifyCaptcha, called from the dialog's dismiss
         * listener, wakes it. An interrupt ends the wait and the send goes on.
         */
        public void waitForCaptcha() {
            synchronized (this) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                }
            }
        }

        public void notifyCaptcha() {
            synchronized (this) {
                this.notify();
            }
        }

        public String submitReply() throws net.dean.jraw.ApiException {

            // The captcha is sent only when both the challenge and a non-blank answer exist;
            // otherwise the message goes without one. Compose returns "", so canFinish relies on
            // the error fields.
            if (isCompose) {
                if (captchaInfo == null || org.apache.commons.lang3.StringUtils.isBlank(captchaAnswer)) {
                    new net.dean.jraw.managers.InboxManager(redditClient).compose(username, subject, bodyText);
                } else {
                    new net.dean.jraw.managers.InboxManager(redditClient).compose(username, subject, bodyText,
                            captchaInfo, captchaAnswer);
                }

                return "";
            } else {
                // Replies return the string from AccountManager.reply, which canFinish requires to
                // be non-blank.
                AccountManager manager = new AccountManager(redditClient);
                return manager.reply(contribution, bodyText);
            }
        }

        public ReplyTask submit() {
            // Progress is shown before the task starts so feedback appears right after the tap.
            showProgress();
            // Set before start so a quick second tap finds the task running and only re-shows
            // progress.
            running = true;
            super.start();
            return this;
        }

    }

    // Converts the web editor's HTML draft to markdown
    private String getBodyText() {
        // In upload mode the EditText text is returned as typed. Otherwise the editor's HTML is read
        // and rendered with the MULTI_MARKDOWN option.
        if (isUploadEnabled()) {
            return replyEditor.getText().toString();
        } else {
            try {
                // The web editor's HTML is read from the activity and rendered with tables
                // enabled.
                String draft = DraftStore.getEditorText(ReplyActivity.this);
                app.markdown.MarkdownOptions options = app.markdown.MarkdownOptions.create();
                options.htmlMode = app.markdown.MarkdownOptions.HtmlMode.MULTI_MARKDOWN;
                options.tables = true;
                markdown.MarkdownConverter renderer = new markdown.MarkdownConverter(options);
                draft = renderer.convert(draft);
                // The Java literal "\\\\^" is the text of two backslashes and a caret; it becomes
                // one backslash and a caret, for example `\\^` turns into `\^`, before
                // SubmitActivity.unescapeUrls runs.
                draft = SubmitActivity.unescapeUrls(org.apache.commons.lang3.StringUtils.replace(draft, "\\\\^", "\\^"));
                return draft;
            } catch (Exception ex) {
                // Any failure while reading or converting yields an empty body.
                return "";
            }
        }


    }


}
