/*
 * Shows an expandable drawer header with a search box, filters its own subscription children by
 * the typed prefix, and appends remote subreddit search results after them. Text changes go from
 * the holder's TextWatcher into editState and then applyQuery. applyQuery rebuilds the child list
 * in runnables posted to the RecyclerView and schedules a delayed SubredditSearchTask. The task
 * reports back through onSearchStarted, onSearchResults and onSearchFinished, which update
 * loadCount and the progress bar. The adapter and holder are held only as weak references, set on
 * the first bind. needsBind, which the attach listener sets back to true, limits listener wiring
 * in bindViewHolder to one pass per attach.
 */
package app.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.ClearEvent;
import app.holder.TitleHolder;
import app.holder.EnabledHolder;
import app.actions.ContributionActions;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.core.EventBusUtil;
import app.util5.ViewUtils;
import app.core.MotionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.EditSubs;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import app.tasks.SubredditSearchTask;
import app.tasks.TutorialScroller;

import app.ui3.ClickListener;

import styling.ViewStyler;

//
// entry where the user can type a query and search for subreddits
// list of available subscription can be searched
//
public class SubredditEntry extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem<SubredditEntry.SubredditEntryHolder, SubscriptionItem> implements SubredditSearchTask.SearchListener {
    /**
     * Lowercased text from the last applyQuery call; onSearchResults drops any result whose query
     * differs, so only the newest search can add children.
     */
    private String query;
    SubredditSearchTask searchTask;
    /**
     * Null until bindViewHolder's first pass, and the referent may be collected later, so every
     * getViewHolder caller checks for null.
     */
    WeakReference<SubredditEntryHolder> viewHolderRef;
    WeakReference<eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible>> adapterRef;
    /**
     * Main-looper handler whose only use is the delayed search; applyQuery clears all of its
     * pending callbacks on every call.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the typed text as the source of truth; refreshView copies it back into a rebound
     * EditText.
     */
    SearchState editState = new SearchState();
    /**
     * Copy of the last real ACTION_UP, taken with MotionEvent.obtain; its down time is reused for
     * the synthetic taps replayed after scrolling.
     */
    MotionEvent lastTouchEvent=null;

    /**
     * Registered from the edit text's touch listener; it removes itself on the first drag or idle
     * state, so each registration handles one scroll.
     */
    RecyclerView.OnScrollListener scrollListener = new ScrollListener();
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag drops the listener without replaying anything; only settling to idle replays
            // the stored tap.
            if (newState==RecyclerView.SCROLL_STATE_DRAGGING) {
                //  a bit scroll happened, stop checking scrolling
                detach(recyclerView);
            } else if (newState==RecyclerView.SCROLL_STATE_IDLE) {
                //  idle, send a touch that used to activate text edit
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(lastTouchEvent!=null)
                        {
                            // Both coordinates are 2dp, near the RecyclerView's top-left corner;
                            // DOWN uses the stored down time and UP uses that time plus 1.
                            float x = DisplayUtils.dpToPx(2);
                            float y = x;
                            // The meta state -165 passed here is the same value the touch listener
                            // checks, so these taps neither replace lastTouchEvent nor re-register
                            // this listener.
                            MotionUtils.sendTouch(recyclerView, x, y, lastTouchEvent.getDownTime(), MotionEvent.ACTION_DOWN, -165);
                            MotionUtils.sendTouch(recyclerView, x, y, 1+lastTouchEvent.getDownTime(), MotionEvent.ACTION_UP, -165);
                        }
                    }
                });
                // Detaching here, before the posted replay runs, means a later idle state cannot
                // queue a second replay.
                detach(recyclerView);
            }
        }

        public void detach(RecyclerView recyclerView)
        {
            if(recyclerView!=null) {
                recyclerView.removeOnScrollListener(ScrollListener.this);
            }
        }
    }

    /**
     * Count of searches started minus searches finished; the progress bar stays visible while it
     * is above zero.
     */
    int loadCount = 0;
    /**
     * Full, unfiltered child list; setItems stores a copy, and the list is never null.
     */
    List<SubscriptionItem> items = new ArrayList<>();
    /**
     * True at first and after every attach or detach of the edit text; bindViewHolder wires
     * listeners only while it is true, then clears it.
     */
    boolean needsBind = true;

    /**
     * Expanded from the start so children show at once; the holder also refuses expand or collapse
     * on click.
     */
    public SubredditEntry() {
        //put some default settings
        setSelectable(false);
        setExpanded(true);
        setDraggable(false);
    }

    /**
     * Current text and flags of the search box, kept apart from the view so a rebound holder can
     * be restored.
     */
    private static class SearchState {

        public boolean searching;
        public boolean loading;

        public Editable text;


        public boolean isLoading() {
            return loading;
        }

        public Editable getText() {
            return text;
        }

        public void setText(Editable text) {
            this.text = text;
        }

        /**
         * Only true posts a EnabledHolder; clearing the flag posts nothing.
         */
        public void setSearching(boolean searching) {
            this.searching = searching;

            if(searching)
            {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EnabledHolder(true));
            }

        }
    }

    /**
     * Only adapters that implement TutorialScroller are told the current child count, and any
     * Throwable is swallowed so tutorial scrolling never stops filtering.
     */
    private void notifyTutorial(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        try
        {
            if(TutorialScroller.class.isInstance(adapter))
            {
                TutorialScroller.class.cast(adapter).scrollToTutorial(getSubItemsCount());
            }
        } catch (Throwable ignored){}
    }


    /**
     * Keeps subscriptions whose name starts with the query, or with "/m/" plus the query, ignoring
     * case. For example, "pic" keeps "pics" and "/m/pictures". A non-blank query always adds a
     * visit item (visit_sub_prefix plus query) at the end, so there is at least one child. The
     * names of the kept items are passed to the delayed search.
     */
    private void applyQuery(final SubredditEntryHolder holder, final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        //keep my query
        this.query = org.apache.commons.lang3.StringUtils.lowerCase(holder.editText.getText().toString());

        final List<SubscriptionItem> allSubItems = new ArrayList<>(this.getItems());
        final List<SubscriptionItem> matches = new ArrayList<>();
        if (!org.apache.commons.lang3.StringUtils.isBlank(query)) {
            //query entered
            for (SubscriptionItem item : allSubItems) {
                String name = item.getName();
                if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(name, query) ||
                        org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(name, "/m/" + query)) {
                    matches.add(item);
                }
            }

            String visitPrefix = DialogUtils2.getString(R.string.visit_sub_prefix);
            String visitTitle = visitPrefix + query;
            matches.add(new SubscriptionItem(this, SubscriptionItem.ItemKind.subreddit, visitTitle, null));


            //search for query after some time
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<String> names = new ArrayList();
                    for (SubscriptionItem subscriptionItem : matches) {
                        names.add(subscriptionItem.getName());
                    }
                    // The query field is read when the runnable runs; earlier runnables are always
                    // cancelled, so it holds this call's text.
                    startSearch(query, names);
                }
            }, 800);

            // Without a RecyclerView the children and the adapter are left as they were, but the
            // delayed search is still scheduled.
            if (adapter.getRecyclerView() != null) {
                // new adapter add in main thread
                adapter.getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        //reset an set previous items
                        resetList(adapter);
                        // Replaces the header's own children first; the adapter gets a copy in a
                        // further post, so later edits to matches cannot change what it appends.
                        addSubItems(0, matches);

                        final List matchesCopy = new ArrayList<>(matches);

                        //add stuff to adapter bottom
                        adapter.getRecyclerView().post(new Runnable() {
                            @Override
                            public void run() {
                                // Index -1 appends at the end of the adapter.
                                adapter.addItems(-1, matchesCopy);
                            }
                        });
                        notifyTutorial(adapter);
                    }
                });
            }
        } else {
            //no query reset
            handler.removeCallbacksAndMessages(null);

            if (adapter.getRecyclerView() != null) {
                // new adapter add in main thread
                adapter.getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        //reset an set previous items
                        resetList(adapter);
                        addSubItems(0, SubredditEntry.this.getItems());

                        final List itemsCopy = new ArrayList<>(SubredditEntry.this.getItems());


                        //do add with threads needed
                        if (adapter.getRecyclerView() != null) {
                            adapter.getRecyclerView().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addItems(-1, itemsCopy);
                                }
                            });
                        }

                        //notify tutorial
                        notifyTutorial(adapter);
                    }
                });
            }
        }
    }


    //remove all list and put out elements
    private void resetList(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        // Children are removed from the model at once and the tutorial is told the count is now
        // zero; the adapter removal by type -10 is posted and runs later on the main thread.
        removeSubItems(getSubItems());
        notifyTutorial(adapter);
        if (adapter.getRecyclerView() != null) {
            adapter.getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    adapter.removeItemsOfType(-10);
                }
            });
        }
    }


    /**
     * The watcher is detached and ignoreText is raised while the stored text is written, so
     * restoring the text does not re-run applyQuery. The text is set only when it differs, which
     * leaves the cursor alone on a plain rebind. The clear button follows editState's text, and
     * the progress bar follows loadCount.
     */
    private void refreshView(final SubredditEntryHolder holder, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        if(holder==null)
            return;

        //  editstate is source of truth, no search if coming from view
        editState.setSearching(false);

        //detach the text watcher, remove text, set text, reattach watcher
        holder.editText.removeTextChangedListener(holder.getTextWatcher());
        this.ignoreText = true;
        if(!org.apache.commons.lang3.StringUtils.equals(holder.editText.getText(),editState.getText())) {
            //only update view text if its different than underlying
            holder.editText.setText(editState.getText());
            moveCursorToEnd(holder.editText);
        }
        holder.editText.addTextChangedListener(holder.getTextWatcher());
        this.ignoreText = false;

        //  show clear if text present
        if(!org.apache.commons.lang3.StringUtils.isEmpty(editState.getText()))
        {
            holder.clearButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.clearButton.setVisibility(View.GONE);
        }

        if (loadCount > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Cancels the previous task before starting a new one, so this entry drives at most one search
     * at a time; the task runs on ContributionActions' shared executor.
     */
    private void startSearch(final String query, List<String> entries) {
        DialogUtils.cancelTask(searchTask);
        searchTask = new SubredditSearchTask(query, entries, this);
        searchTask.executeOn(ContributionActions.executor);

    }

    /**
     * Posted with zero delay, so the selection is set after the current touch or text change has
     * been handled.
     */
    private void moveCursorToEnd(final EditText editText)
    {
        if(editText!=null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().length());
                }
            }, 0);
        }
    }

    /**
     * This also sets the searching flag, which posts a EnabledHolder.
     */
    private void scrollToPrevious(SubredditEntryHolder holder, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        int pos = holder.getFlexibleAdapterPosition();
        ViewUtils.hasAncestorOfType(holder.itemView, RecyclerView.class);
        // Scrolls to the row above the header; when the header is first, pos is 0 and -1 is
        // passed.
        adapter.smoothScrollToPosition(pos-1);
        editState.setSearching(true);
    }
    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final SubredditEntryHolder holder, int position, List<Object> payloads) {
        final Context context = holder.itemView.getContext();
        //called during binding, if in pool rebind should always be called
        if(needsBind) {
            holder.clearButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    holder.editText.setText("");
                }
            });

            //attach listener controls bind
            holder.editText.removeOnAttachStateChangeListener(attachListener);
            holder.editText.addOnAttachStateChangeListener(attachListener);


            final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> effectiveFinalAdapter = adapter;
            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A replayed UP, marked by meta state -165, only moves the cursor to the end.
                    if (motionEvent.getMetaState() == -165 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        //move to end after input transmission
                        moveCursorToEnd(holder.editText);
                    }
                    // Every UP, real or replayed, reaches scrollToPrevious, which sets the
                    // searching flag and posts an EnabledHolder.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (motionEvent.getMetaState() != -165) {
                            //not a fake event created, get the event (and start scroll listener)
                            if (lastTouchEvent != null) {
                                // Copies from MotionEvent.obtain come from a pool, so the old copy
                                // is recycled before it is replaced.
                                lastTouchEvent.recycle();
                            }
                            lastTouchEvent = MotionEvent.obtain(motionEvent);
                            // Remove-then-add keeps exactly one registration of the scroll
                            // listener, and only when the item view has no RecyclerView ancestor.
                            if(!ViewUtils.hasAncestorOfType(holder.itemView, RecyclerView.class)) {
                                if(effectiveFinalAdapter.getRecyclerView()!=null) {
                                    effectiveFinalAdapter.getRecyclerView().removeOnScrollListener(scrollListener);
                                    effectiveFinalAdapter.getRecyclerView().addOnScrollListener(scrollListener);
                                }
                            }
                        }

                        scrollToPrevious(holder, effectiveFinalAdapter);
                    }
                    // Returning false lets the EditText handle the touch as usual, for focus and
                    // the keyboard.
                    return false;
                }
            });


            // Done or Enter broadcasts the current text as a TitleHolder. Returning false
            // leaves the default editor action in place.
            holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if(EditorInfo.IME_ACTION_DONE == i || (keyEvent!=null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER))
                    {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitleHolder(holder.editText.getText().toString()));
                    }
                    return false;
                }
            });

            holder.editText.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {

                }
            });
            holder.editDrawerButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Opens the EditSubs activity with the bound view's context.
                    Intent intent = new Intent(context,EditSubs.class);
                    context.startActivity(intent);
                }
            });

            // The tooltip hook is added only while the EDIT_SUBS_BUTTON2 tutorial is unshown, and
            // the focusListener null check keeps it to one per holder.
            if(!TutorialMaster.getPrefs().allShown("EDIT_SUBS_BUTTON2")) {
                final ViewTreeObserver observer = holder.editDrawerButton.getViewTreeObserver();
                if(observer.isAlive() && holder.focusListener == null)
                {
                    holder.focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                        @Override
                        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                            // On the first focus of the button the listener removes itself and
                            // clears the field. It checks the tutorial key again before showing
                            // the tooltip 500 ms later, because it may have been shown in the
                            // meantime.
                            if (ViewUtils.isViewFocused(holder.editDrawerButton)) {
                                ViewTreeObserver current = holder.editDrawerButton.getViewTreeObserver();
                                if (current.isAlive()) {
                                    current.removeOnGlobalFocusChangeListener(this);
                                }
                                holder.focusListener = null;
                                if (!TutorialMaster.getPrefs().allShown("EDIT_SUBS_BUTTON2")) {
                                    holder.editDrawerButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            TutorialMaster.showTooltip(0L, holder.editDrawerButton, 0.5f, "EDIT_SUBS_BUTTON2", DialogUtils2.getString(R.string.tutorial_edit_sub_button),
                                                    it.sephiroth.android.library.tooltip.Tooltip.Gravity.LEFT, 1, null, false, null);
                                        }
                                    }, 500);

                                }
                            }
                        }
                    };
                    observer.addOnGlobalFocusChangeListener(holder.focusListener);
                }
            }

            //notify the tutorial to use this scrolled layout
            notifyTutorial(adapter);

            // Stored as weak references for the search callbacks, which run after binding.
            setViewHolder(holder);
            setAdapter(adapter);
            //  do once
            needsBind = false;

            //apply styles
            ViewStyler.styleProgressBar(holder.progressBar);
            ViewStyler.style(holder.editText);

            // Runs once the watcher is set up, and leaves ignoreText false so the watcher's later
            // changes are accepted.
            refreshView(holder, adapter);

            // A tap anywhere on the row scrolls the same way a tap on the field does.
            holder.getContentView().setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    scrollToPrevious(holder, adapter);
                }
            });
        }
    }
    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_subreddit_entry;
    }

    @Override
    public SubredditEntryHolder createViewHolder(final View v, final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        final Context context = v.getContext();
        final SubredditEntryHolder subredditEntryHolder = new SubredditEntryHolder(v,adapter, true);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While ignoreText is set, the watcher removes itself and ignores the change;
                // refreshView adds it back. The field starts true, so a change before refreshView
                // first runs also detaches the watcher.
                if(SubredditEntry.this.ignoreText) {
                    subredditEntryHolder.editText.removeTextChangedListener(this);
                    return;
                }

                //set text into edit state
                editState.setText(editable);

                // An empty field hides the progress bar as well; otherwise the progress bar is
                // left to the search callbacks.
                if(org.apache.commons.lang3.StringUtils.isEmpty(editable.toString())) {
                    subredditEntryHolder.clearButton.setVisibility(View.GONE);
                    subredditEntryHolder.progressBar.setVisibility(View.GONE);
                }
                else {
                    subredditEntryHolder.clearButton.setVisibility(View.VISIBLE);
                }

                // Runs for every accepted change, including an empty one, which restores the full
                // list.
                applyQuery(subredditEntryHolder,adapter);
                // After the text is cleared, and only when the field has no RecyclerView ancestor,
                // the list is scrolled back to the header.
                if(org.apache.commons.lang3.StringUtils.isEmpty(editable)
                        && !ViewUtils.hasAncestorOfType(subredditEntryHolder.editText, RecyclerView.class))
                {
                    //restore to initial position after delete
                    scrollToPrevious(subredditEntryHolder, adapter);
                }

            }
        };

        subredditEntryHolder.setTextWatcher(watcher);
        return subredditEntryHolder;

    }



    /**
     * The holder listens on the event bus only while editDrawerButton is attached to a window, so
     * a detached holder never reacts to ClearEvent.
     */
    public static class SubredditEntryHolder extends eu.davidea.viewholders.ExpandableViewHolder {

        //members
        TextWatcher textWatcher;
        /**
         * Non-null only while the tooltip focus hook is waiting; bindViewHolder checks it so the
         * hook is not added twice.
         */
        ViewTreeObserver.OnGlobalFocusChangeListener focusListener;
        public EditText editText;
        public ProgressBar progressBar;
        public ImageView clearButton;
        public ImageView editDrawerButton;

        /**
         * Taps never expand or collapse the header; it stays expanded as set in the constructor.
         */
        @Override
        protected boolean isViewExpandableOnClick() {
            return false;
        }
        @Override
        protected boolean isViewCollapsibleOnClick() {
            return false;
        }

        public SubredditEntryHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean selectableItem) {
            super(itemView, adapter, selectableItem);
            bindViews(itemView);
            setupAttachListener();
        }

        private void bindViews(View view) {
            editText = (EditText) view.findViewById(R.id.subreddit_entry_editText);
            progressBar = (ProgressBar) view.findViewById(R.id.subreddit_entry_progress);
            clearButton = (ImageView) view.findViewById(R.id.subreddit_entry_clear);
            editDrawerButton = (ImageView) view.findViewById(R.id.subreddit_edit_drawer);
        }

        /**
         * Bus registration follows editDrawerButton's window attachment, so ClearEvent reaches
         * only holders that are on screen.
         */
        private void setupAttachListener() {
            editDrawerButton.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBusUtil.registerBus(SubredditEntryHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBusUtil.unregisterBus(SubredditEntryHolder.this);
                }
            });
        }

        @Override
        public void toggleExpansion(){
            super.toggleExpansion();
        }

        public TextWatcher getTextWatcher() {
            return textWatcher;
        }

        public void setTextWatcher(TextWatcher textWatcher) {
            this.textWatcher = textWatcher;
        }

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ClearEvent event) {

            // Clearing only non-empty text avoids a watcher call on an already empty field; when
            // it does clear, the watcher restores the full list.
            if(!org.apache.commons.lang3.StringUtils.isEmpty(editText.getText()))
            {
                editText.setText("");
            }
        }
    }


    public eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> getAdapter() {
        return adapterRef != null ? adapterRef.get() : null;
    }

    public SubredditEntryHolder getViewHolder() {
        return viewHolderRef != null ? viewHolderRef.get() : null;
    }

    public List<SubscriptionItem> getItems() {
        // Returns the live list, so callers that iterate it while changing children copy it first,
        // as applyQuery does.
        return items;
    }

    public void setAdapter(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    public void setViewHolder(SubredditEntryHolder viewHolder) {
        viewHolderRef = new WeakReference<>(viewHolder);
    }

    /**
     * Null becomes an empty list, and any other list is copied, so later changes by the caller do
     * not reach this entry.
     */
    public void setItems(List<SubscriptionItem> items) {
        if(items==null)
        {
            this.items = new ArrayList<>();
        }
        else {
            this.items = new ArrayList<>(items);
        }
    }

    //did search complete ? update progress status
    @Override
    public void onSearchFinished() {
        // The progress bar is hidden only when the count reaches exactly zero; an extra finish
        // takes it to -1, and the clamp then resets it to 0.
        loadCount--;
        if(loadCount==0 && this.getViewHolder()!=null)
        {
            this.getViewHolder().progressBar.setVisibility(View.GONE);
        }

        if(loadCount<0)
            loadCount=0;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality makes every entry distinct, even with the same query and items.
        return this==o;
    }

    //search results arrived, new items for the adapter
    //send on the ui thread
    @Override
    public void onSearchResults(String query, List<String> names, List<Subreddit> resultSubs) {
        //eliminate repeat, add to this entry
        if(org.apache.commons.lang3.StringUtils.equals(this.query, query)
                && this.getViewHolder()!=null && this.getAdapter()!=null)
        {
            final List<SubscriptionItem> currentSubItems = this.getSubItems();
            final List<SubscriptionItem> resultItems = new ArrayList<>();
            Set<String> existing = new LinkedHashSet();
            for(SubscriptionItem item : currentSubItems)
                existing.add(item.getName());

            for(Subreddit x : resultSubs)
            {
                if(!existing.contains(x.getDisplayName()))
                {
                    resultItems.add(new SubscriptionItem(this, SubscriptionItem.ItemKind.subreddit, x.getDisplayName(),x));
                }
            }

            if(resultItems.size()>0)
            {
                //  add items at end
                this.addSubItems(currentSubItems.size(), resultItems);
                final List resultItemsCopy = new ArrayList<>(resultItems);
                if(this.getAdapter()!=null && this.getAdapter().getRecyclerView()!=null)
                {
                    this.getAdapter().getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            SubredditEntry.this.getAdapter().addItems(-1, resultItemsCopy);
                        }
                    });
                }
                notifyTutorial(this.getAdapter());
            }
        }
    }

    //update progress if needed
    @Override
    public void onSearchStarted() {
        // Every start raises the count and shows the progress bar, whether or not another search
        // is still running.
        loadCount++;
        if(this.getViewHolder()!=null)
        {
            this.getViewHolder().progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raised by refreshView while it writes stored text, so the watcher ignores changes it did not
     * come from the user.
     */
    private boolean ignoreText = true;
    /**
     * Any attach or detach of the edit text marks the entry for a full rebind in bindViewHolder().
     */
    View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            needsBind = true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            needsBind = true;
        }
    };
}
