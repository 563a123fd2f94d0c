/*
 * Runs a subreddit search box as an expandable header item whose sub-items are subreddit rows
 * filtered by what the user types. Each text change goes through the watcher made in
 * createViewHolder into filterSubreddits. That method rebuilds the sub-items at once from the
 * saved items list and, after an 800 ms pause, starts a SubredditListLoader. onSubredditsLoaded
 * then appends new matches, but only while the query is still current. The item keeps weak
 * references to its last holder and adapter, a SearchState holding the typed text, and a
 * loadingCount driven by showProgress and hideProgress. bindViewHolder does its setup only while
 * needsBind is set, and the edit text's attach listener sets it again.
 */
package app.drawer;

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

import app.actions.ContributionActions;
import app.holder.ClearEvent;
import app.holder.EnabledHolder;
import app.holder.TitleHolder;
import app.sidebar2.SidebarAdapter;
import app.sidebar2.SubredditListLoader;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;
import app.util5.TouchUtils;
import app.util5.UiHelper;
import app.util5.ViewUtils;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

public class SubredditEntry extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem<SubredditEntry.SubredditEntryHolder, SubredditSubItem> implements SubredditListLoader.LoadListener{
    /**
     * Holds the entry's views. It subscribes to EventBus only while its drawer button is attached
     * to a window.
     */
    public static class SubredditEntryHolder extends eu.davidea.viewholders.ExpandableViewHolder {
        public EditText editText;
        public ProgressBar progressBar;
        public ImageView clearButton;
        /**
         * Created in createViewHolder and kept here so updateEditText can remove and re-add the
         * very same watcher instance.
         */
        TextWatcher textWatcher;
        public ImageView drawerButton;
        public SubredditEntryHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean longClickable) {
            super(v,adapter, longClickable);
            bindViews(v);
            attachDrawerListener();

        }
        private void bindViews(View v)
        {
            editText = (EditText) v.findViewById(R.id.subreddit_entry_editText);
            progressBar = (ProgressBar) v.findViewById(R.id.subreddit_entry_progress);
            clearButton = (ImageView) v.findViewById(R.id.subreddit_entry_clear);
            drawerButton = (ImageView) v.findViewById(R.id.subreddit_edit_drawer);
        }

        private void attachDrawerListener()
        {
            // Ties EventBus registration to the attach state of drawerButton, so a holder gets
            // ClearEvent only while its view is in a window.
            drawerButton.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBusHelper.registerSafely(SubredditEntryHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBusHelper.unregisterSafely(SubredditEntryHolder.this);
                }
            });
        }
        @Override
        protected boolean isViewExpandableOnClick() {
            return false;
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            return false;
        }

        @Override
        public void toggleExpansion() {

            super.toggleExpansion();
        }

        public TextWatcher getTextWatcher() {
            return textWatcher;
        }

        public void setTextWatcher(TextWatcher textWatcher) {
            this.textWatcher = textWatcher;
        }

        /**
         * Clearing runs only on non-empty text, so an empty box does not fire the watcher again.
         * Clearing a filled box goes through afterTextChanged, and an empty query there restores
         * the full list.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ClearEvent event)
        {
            if (!StringUtils.isEmpty(editText.getText()))
            {
                editText.setText("");
            }
        }
    }

    @Override
    public void onSubredditsLoaded(String query, List<String> requestedNames, List<Subreddit> subreddits) {
        // The reply carries the query it asked for. When the StringUtils.equals check against the
        // current query fails, the reply is dropped, so a slow answer to older input cannot append
        // rows to newer results.
        if (!StringUtils.equals(this.query, query))
        {
            return;
        }

        // Holder and adapter are held weakly and may be gone by the time the reply arrives.
        // Without either, the reply is dropped.
        if (getHolder() == null || getAdapter() == null)
        {
            return;
        }
        // Worked example: the sub-items have paths "pics" and "funny", and the reply holds "pics"
        // and "picsart". Only "picsart" becomes a new row. The names are compared case-sensitively
        // against the paths present before this reply.
        List<SubredditSubItem> originalItems = getSubItems();
        List<SubredditSubItem> additionalItems = new ArrayList<>();
        // Track subreddit names from originalItems for duplicate checking
        Set<String> existingSubredditNames = new LinkedHashSet<>();
        for(SubredditSubItem item : originalItems)
        {
            existingSubredditNames.add(item.getPath());
        }

        // Add new subreddits to additionalItems if they're not duplicates
        for(Subreddit subreddit : subreddits)
        {
            if (!existingSubredditNames.contains(subreddit.getDisplayName())) {
                additionalItems.add(new SubredditSubItem(this, SubredditSubItem.SubItemType.subreddit, subreddit.getDisplayName(), subreddit));
            }
        }
        if (!additionalItems.isEmpty()) {
            // addSubItems appends to this item's own list right away. The adapter's addItems runs
            // in a later pass on the RecyclerView queue with a copy. With no RecyclerView, the
            // rows join the sub-items but addItems is never called.
            addSubItems(originalItems.size(), additionalItems);
            final List<SubredditSubItem> copy = new ArrayList<>(additionalItems);

            if (getAdapter() != null && getAdapter().getRecyclerView() != null) {
                getAdapter().getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        getAdapter().addItems(-1, copy);
                    }
                });
            }
            // Runs after the sub-item count changed, so the spacer height matches the new count.
            dispatchTutorial(getAdapter());
        }

    }

    /**
     * Added when a real tap lands on a box with no RecyclerView ancestor. It replays that tap
     * once, when the scrolling ends, and then removes itself.
     */
    private class ScrollResetListener extends RecyclerView.OnScrollListener
    {
        public void removeSelf(RecyclerView recyclerView)
        {
            if (recyclerView != null)
            {
                recyclerView.removeOnScrollListener(this);
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The user started dragging, so the listener leaves without replaying anything.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            {
                removeSelf(recyclerView);
                return;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                // The replay is posted, so it runs after the RecyclerView has finished handling
                // the idle change.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lastTouchEvent != null)
                        {
                            // Replay the tap once scrolling settled; meta state -165 marks it as synthetic
                            float tocuhSlopPadding = DisplayUtils.dpToPx(2);
                            // Down and up both reuse the stored tap's downTime, with the up one
                            // millisecond later, at (2dp, 2dp) passed to TouchUtils.dispatchTouch.
                            TouchUtils.dispatchTouch(recyclerView, tocuhSlopPadding, tocuhSlopPadding, lastTouchEvent.getDownTime(), MotionEvent.ACTION_DOWN, -165);
                            TouchUtils.dispatchTouch(recyclerView, tocuhSlopPadding, tocuhSlopPadding, lastTouchEvent.getDownTime() + 1, MotionEvent.ACTION_UP, -165);
                        }
                    }
                });

                // Removal after one replay means each registration yields at most one replayed
                // tap. Other states, such as settling, leave the listener in place.
                removeSelf(recyclerView);
                return;
            }




        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
    /**
     * Builds the visible rows from the saved items. Worked example: typing "Pi" gives query "pi".
     * Paths "pics" and "/m/pinned" match and "funny" does not. A visit row made from the
     * visit_sub_prefix string plus "pi" is appended last. An empty or blank query takes the else
     * branch instead.
     */
    private void filterSubreddits(final SubredditEntryHolder holder, final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        // Stored in the field. onSubredditsLoaded compares replies against it, and the delayed
        // runnable reads it when it runs.
        query = StringUtils.lowerCase(holder.editText.getText().toString());
        // Copy of original items for filtering
        final List<SubredditSubItem> originalItems = new ArrayList<>(getItems());

        final List<SubredditSubItem> filteredItems = new ArrayList<>();

        if (!StringUtils.isBlank(query))
        {
            for(SubredditSubItem item : originalItems)
            {
                String subredditName = item.getPath();
                if (StringUtils.startsWithIgnoreCase(subredditName, query) || StringUtils.startsWithIgnoreCase(subredditName, "/m/" + query))
                {
                    filteredItems.add(item);
                }
            }

            String visitSubString =  AppUtils.getString2(R.string.visit_sub_prefix) + query;
            // The visit row has a null Subreddit and always sits last among the filtered items.
            // Its path is therefore also among the names handed to the loader.
            filteredItems.add(new SubredditSubItem(this, SubredditSubItem.SubItemType.subreddit, visitSubString, null));

            // Clears every pending callback on handler, including the previous delayed load.
            // Example: "p" at 0 ms and "pi" at 300 ms cancel the first load, and only "pi" loads,
            // at about 1100 ms.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<String> filteredSubredditNameItems = new ArrayList<>();

                    // So that way we get some responsive UI updates as the user is typing
                    // Without spamming the server with a request every single time
                    for (SubredditSubItem item : filteredItems) {
                        filteredSubredditNameItems.add(item.getPath());
                    }

                    // query here is the field at run time, not a copy from when the runnable was
                    // posted.
                    loadSubreddits(query, filteredSubredditNameItems);
                }
            }, 800);

            if (adapter.getRecyclerView() != null)
            {
                // Nested posts keep the order: refreshAdapter and addSubItems run first, and addItems runs in a
                // later pass with a snapshot of the list.
                adapter.getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter(adapter);
                        addSubItems(0, filteredItems);
                        final List<SubredditSubItem> copy = new ArrayList(filteredItems);
                        adapter.getRecyclerView().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addItems(-1, copy);
                            }
                        });

                        dispatchTutorial(adapter);
                    }
                });
            }
        }
        else
        {
            // An empty query cancels any pending load and starts no new one.
            handler.removeCallbacksAndMessages(null);

            if (adapter.getRecyclerView() != null)
            {
                adapter.getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter(adapter);
                        // Puts back the whole saved items list rather than a filtered subset.
                        addSubItems(0, getItems());
                        final List<SubredditSubItem> copy = new ArrayList(getItems());
                        if (adapter.getRecyclerView() != null)
                        {
                            adapter.getRecyclerView().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addItems(-1, copy);
                                }
                            });
                        }

                        dispatchTutorial(adapter);

                    }
                });
            }
        }
    }

    /**
     * Drops every sub-item of this entry and updates the spacer. It then posts the removal of the
     * adapter's items of type -10, so that removal runs after the current pass.
     */
    private void refreshAdapter(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        removeSubItems(getSubItems());
        dispatchTutorial(adapter);
        if (adapter.getRecyclerView() != null)
        {
            adapter.getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    adapter.removeItemsOfType(-10);
                }
            });
        }
    }

    /**
     * Kept on the item rather than the holder, so the typed text outlives holder recycling and is
     * restored by updateEditText.
     */
    private static class SearchState
    {
        public Editable text;
        public boolean searching;
        public boolean hasText;

        public Editable getText() {
            return text;
        }

        public boolean isHasText() {
            return hasText;
        }

        public void setText(Editable text) {
            this.text = text;
        }


        /**
         * Only entering the searching state sends EnabledHolder(true) through EventBus.getDefault().l. Leaving
         * it sends nothing.
         */
        public void setSearching(boolean searching) {
            this.searching = searching;
            if (searching)
            {
                EventBus.getDefault().post(new EnabledHolder(true));
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_subreddit_entry;
    }

    /**
     * Returns null if no adapter was ever set or the weak reference was cleared.
     */
    public eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> getAdapter() {
        return adapterRef != null ? adapterRef.get() : null;
    }

    public SubredditEntryHolder getHolder() {
        return holderRef != null ? holderRef.get() : null;
    }

    public List<SubredditSubItem> getItems() {
        return items;
    }

    public void setAdapter(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapterRef) {
        this.adapterRef = new WeakReference<eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible>>(adapterRef);
    }

    public void setHolder(SubredditEntryHolder holderRef) {
        this.holderRef = new WeakReference<SubredditEntryHolder>(holderRef);
    }



    /**
     * Stores a copy, so later changes to the caller's list do not alter the filtering base. A null
     * list gives an empty one.
     */
    public void setItems(List<SubredditSubItem> items) {
        if (items == null)
        {
            this.items = new ArrayList<>();
        }
        else
        {
            this.items = new ArrayList<>(items);
        }

    }
    /**
     * Only a SidebarAdapter receives the spacer height from getSubItemsCount(). Any Throwable is swallowed, so
     * this step never interrupts filtering or binding.
     */
    private void dispatchTutorial(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        try {
            if (SidebarAdapter.class.isInstance(adapter))
            {
                SidebarAdapter sidebarAdapter = SidebarAdapter.class.cast(adapter);
                sidebarAdapter.setSpacerHeight(getSubItemsCount());
            }
        } catch (Throwable ex)
        {
            // ignored
        }
    }
    /**
     * Posted with zero delay, so the selection is set after the current touch or text change has
     * been handled. Example: text "pic" gives setSelection(3).
     */
    private void moveCursorToEnd(final EditText editText)
    {
        if (editText != null)
        {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().length());
                }
            }, 0);
        }


    }

    /**
     * Restores the saved search text and the progress and clear-button state into a holder that
     * may have shown another state before.
     */
    private void updateEditText(SubredditEntryHolder holder, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        if (holder == null)
        {
            return;
        }

        searchState.setSearching(false);


        // The watcher is removed and suppressTextChange is raised first, so the setText below does
        // not reach afterTextChanged and does not trigger a refilter.
        holder.editText.removeTextChangedListener(holder.getTextWatcher());
        suppressTextChange = true;

        // setText runs only when StringUtils.equals finds the shown and saved text differ, so an
        // unchanged box keeps its cursor.
        if (!StringUtils.equals(holder.editText.getText(), searchState.getText()))
        {
            holder.editText.setText(searchState.getText());
            moveCursorToEnd(holder.editText);
        }

        holder.editText.addTextChangedListener(holder.getTextWatcher());
        suppressTextChange = false;

        // The visibility follows the saved state and not the holder's old views, since the holder
        // may have been recycled.
        if (!StringUtils.isEmpty(searchState.getText())) {
            holder.clearButton.setVisibility(View.VISIBLE);
        } else {
            holder.clearButton.setVisibility(View.GONE);
        }

        // A non-zero loadingCount means a load started by showProgress has not yet called
        // hideProgress.
        if (loadingCount > 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Held weakly so this item does not keep the holder or adapter alive; getHolder and getAdapter
     * return null once they are collected.
     */
    WeakReference<SubredditEntryHolder> holderRef;
    WeakReference<eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible>> adapterRef;
    /**
     * Bound to the main looper and used only for the delayed loads in filterSubreddits.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    SearchState searchState = new SearchState();
    /**
     * A copy of the last real tap, which ScrollResetListener reads to replay it.
     */
    MotionEvent lastTouchEvent = null;

    RecyclerView.OnScrollListener scrollListener = new ScrollResetListener();


    int loadingCount = 0;
    List<SubredditSubItem> items = new ArrayList<>();
    private String query;
    /**
     * Starts as true, so afterTextChanged bails out until the first updateEditText clears it.
     */
    private boolean suppressTextChange = true;
    public SubredditEntry()
    {
        setSelectable(false);
        setExpanded(true);
        setDraggable(false);
    }

    /**
     * The previous task is passed to UiHelper.cancelTask before a new loader replaces it, so
     * searchTask always refers to the latest query.
     */
    private void loadSubreddits(String query, List<String> items)
    {
        UiHelper.cancelTask(searchTask);
         searchTask = new SubredditListLoader(query, items, this);
        searchTask.startOn(ContributionActions.executor);
    }
    /**
     * Smooth-scrolls the adapter to the row before this holder (position 3 scrolls to 2). It then
     * marks the search state as searching, which posts EnabledHolder(true).
     */
    private void collapseEntry(SubredditEntryHolder holder, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter)
    {
        int position = holder.getFlexibleAdapterPosition();

        ViewUtils.hasAncestorOfType(holder.itemView, RecyclerView.class);
        adapter.smoothScrollToPosition(position - 1);
        searchState.setSearching(true);

    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final SubredditEntryHolder holder, int position, List<Object> payloads) {
        final Context context = holder.itemView.getContext();

        // Setup runs once per attach cycle. After the first pass needsBind is false, and
        // attachListener sets it again when the edit text attaches or detaches.
        if (needsBind) {
            holder.clearButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    holder.editText.setText("");
                }
            });

            // Remove-then-add keeps exactly one registration of attachListener on this edit text.
            holder.editText.removeOnAttachStateChangeListener(attachListener);
            holder.editText.addOnAttachStateChangeListener(attachListener);

            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Replayed (synthetic) tap: move cursor to end.
                    if (event.getMetaState() == -165
                            && event.getAction() == MotionEvent.ACTION_UP) {
                        // The replayed up moves the cursor to the end of the text.
                        moveCursorToEnd(holder.editText);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (event.getMetaState() != -165) {

                            // obtain makes a copy that stays usable after this callback returns.
                            lastTouchEvent = MotionEvent.obtain(event);
                            // Registers the scroll listener only when the holder has no
                            // RecyclerView ancestor. Remove-then-add prevents it from being added
                            // twice.
                            if (!ViewUtils.hasAncestorOfType(holder.itemView, RecyclerView.class)) {
                                if (adapter.getRecyclerView() != null) {
                                    adapter.getRecyclerView().removeOnScrollListener(scrollListener);
                                    adapter.getRecyclerView().addOnScrollListener(scrollListener);
                                }
                            }
                        }

                        // Runs for replayed ups as well as real ones.
                        collapseEntry(holder, adapter);
                    }

                    // Returning false lets the EditText handle the touch itself.
                    return false;

                }
            });



            holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done or Enter posts the current text as a TitleHolder. Both paths return
                    // false, so the input method's own handling still runs.
                    if (EditorInfo.IME_ACTION_DONE == actionId
                            || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        EventBus.getDefault().post(new TitleHolder(holder.editText.getText().toString()));
                        return false;
                    }

                    return false;
                }
            });


            holder.editText.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {

                }
            });
            holder.drawerButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    Intent intent = new Intent(context, EditSubs.class);
                    context.startActivity(intent);
                }
            });


          // The tooltip setup happens only while the "EDIT_SUBS_BUTTON2" key is not yet marked
          // shown.
          if (!TutorialMaster.getPrefs().allShown("EDIT_SUBS_BUTTON2")) {
              final ViewTreeObserver viewTreeObserver = holder.drawerButton.getViewTreeObserver();
              if (viewTreeObserver.isAlive()) {
                  tooltipListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                      @Override
                      public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                          final ViewTreeObserver currentObserver = holder.drawerButton.getViewTreeObserver();
                          // A later bind replaces tooltipListener. An older listener that still
                          // fires removes itself here, so only the newest one can show the
                          // tooltip.
                          if (this != tooltipListener) {
                              if (currentObserver.isAlive()) {
                                  currentObserver.removeOnGlobalFocusChangeListener(this);
                              }
                              return;
                          }
                          if (ViewUtils.isViewOnScreen(holder.drawerButton)) {
                              if (currentObserver.isAlive()) {
                                  currentObserver.removeOnGlobalFocusChangeListener(this);
                              }

                              // Show the tooltip once the edit button is on screen
                              if (!TutorialMaster.getPrefs().allShown("EDIT_SUBS_BUTTON2")) {
                                  holder.drawerButton.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          TutorialMaster.showTooltip(0L, holder.drawerButton, 0.5f, "EDIT_SUBS_BUTTON2", AppUtils.getString2(R.string.tutorial_edit_sub_button), it.sephiroth.android.library.tooltip.Tooltip.Gravity.LEFT, 1, null, false, null);
                                      }
                                  }, 500);
                              }
                          }
                      }
                  };
                  viewTreeObserver.addOnGlobalFocusChangeListener(tooltipListener);
              }
          }

          dispatchTutorial(adapter);


            // The weak references are updated only after setup. With needsBind cleared, later
            // binds in the same attach cycle skip all of this.
            setHolder(holder);
            setAdapter(adapter);
            needsBind = false;

            ThemeTinter.tintProgressBar(holder.progressBar);
            ThemeTinter.tintEditText(holder.editText);
            updateEditText(holder, adapter);

            // A tap on the content view takes the same path as a tap-up in the edit text.
            holder.getContentView().setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    collapseEntry(holder, adapter);
                }
            });
        }
    }
    /**
     * True at first, so the first bind always runs the setup.
     */
    boolean needsBind = true;
    ViewTreeObserver.OnGlobalFocusChangeListener tooltipListener;
    /**
     * Both attach and detach set needsBind, so the bind after a view comes back re-installs the
     * listeners and restores the text.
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

    @Override
    public SubredditEntryHolder createViewHolder(final View v, final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        Context context = v.getContext();

        final SubredditEntryHolder holder = new SubredditEntryHolder(v, adapter, true);

        holder.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int lengthBefore, int lengthAfter) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int lengthBefore, int lengthAfter) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While suppressed, the watcher removes itself and stays off until updateEditText
                // re-adds it.
                if (suppressTextChange)
                {
                    holder.editText.removeTextChangedListener(this);
                    return;
                }

                // Saves the Editable itself. updateEditText later compares it to a holder's text.
                searchState.setText(s);

                // Empty text hides the progress bar even while loadingCount is above zero.
                if (StringUtils.isEmpty(s.toString())) {
                    holder.clearButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.clearButton.setVisibility(View.VISIBLE);
                }
                // Filter inside here.
                filterSubreddits(holder, adapter);

                // Clearing the text calls collapseEntry only when the edit text has no
                // RecyclerView ancestor.
                if (StringUtils.isEmpty(s) && !ViewUtils.hasAncestorOfType(holder.editText, RecyclerView.class))
                {
                   collapseEntry(holder, adapter);
                }


            }
        });


        return holder;
    }

    /**
     * Example: two overlapping loads raise the count to 2. The first hide leaves the bar at 1, and
     * the second reaches 0 and hides it. A hide at 0 goes to -1, skips hiding, and is clamped back
     * to 0.
     */
    @Override
    public void hideProgress() {
        loadingCount--;
        if (loadingCount == 0 && getHolder() != null)
        {
            getHolder().progressBar.setVisibility(View.GONE);
        }
        if (loadingCount < 0)
        {
            loadingCount = 0;
        }
    }


    @Override
    public void showProgress() {
        loadingCount++;

        if (getHolder() != null)
        {
            getHolder().progressBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The loader for the latest query, which loadSubreddits cancels before starting the next one.
     */
    SubredditListLoader searchTask;
    /**
     * Identity equality, so two entries are never merged by the adapter, even with equal content.
     */
    @Override
    public boolean equals(Object o) {
        return o == this;
    }

}
