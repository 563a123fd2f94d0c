/*
 * Shows one page's comment listing in a RecyclerView, with a floating button that jumps to the
 * adapter's first unanswered position. onCreate resolves the presenter and takes the ListingItem
 * at the "index" argument. It then builds the adapter and a layout manager that posts an
 * OverscrollEvent when a scroll is cut short at an end. onCreateView binds both to the inflated
 * layout, and onActivityCreated wires the button, which hides while the last visible position
 * reaches the first unanswered index. scrollDown and scrollUp step the list by about one item, and
 * onDestroyView detaches and destroys a native ad view found among the list's children.
 */
package app.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.comments2.CommentAdapter;
import app.comments2.CommentList;
import app.comments2.CommentListPresenter;

import events.FabTapEvent;
import events.OverscrollEvent;

import java.lang.ref.WeakReference;

import app.model.ContentItem;
import app.model.ListingItem;

import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.R;

import app.theme.ThemeTinter;

import app.util5.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class ScrollableListFragment extends BasePageFragment {

    CommentListPresenter pagerAdapter;
    CommentAdapter feedAdapter;
    View rootView;
    RecyclerView recyclerView;
    FrameLayout parentOfRecyclerView;
    private LinearLayoutManagerS layoutManager;
    int index;
    private CommentList adapterSource;
    private FloatingActionButton fab;
    GestureDetector gestureDetector;

    /**
     * Held weakly so the fragment does not keep the listing item reachable; getPageItem returns
     * null before onCreate or once the item is collected.
     */
    WeakReference<ListingItem> callbackRef = null;

    @Override
    public ContentItem getPageItem() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    /**
     * Returns -1 whenever the list can scroll either way; otherwise it returns the recycler height
     * minus the summed heights of its laid-out children. For example, a 1000 px list holding three
     * 200 px rows gives 400.
     */
    public int getRemainingHeight() {
        if (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)) {
            return -1;
        }

        int childsHeight = 0;
        int recyclerViewHeight = recyclerView.getHeight();
        int childCount = layoutManager.getChildCount();

        for (int ctr = 0; ctr < childCount; ctr++) {
            View current = layoutManager.getChildAt(ctr);
            childsHeight += current.getHeight();
        }

        return recyclerViewHeight - childsHeight;

    }


    /**
     * Returns false when the list cannot move down; otherwise it starts a smooth scroll and
     * returns true.
     */
    public boolean scrollDown() {
        if (!recyclerView.canScrollVertically(1)) {
            return false;
        }
        // Targets the item after the first visible one, so first visible position 3 scrolls toward
        // position 4.
        int currentTopView = layoutManager.findFirstVisibleItemPosition();
        int newTopPosition = currentTopView + 1;
        if (newTopPosition > feedAdapter.getItemCount()) {
            feedAdapter.getItemCount();
            return false;
        } else {

            recyclerView.smoothScrollToPosition(newTopPosition);
            recyclerView.smoothScrollBy(0, 1);
            return true;
        }


    }

    public boolean scrollUp() {
        if (!recyclerView.canScrollVertically(-1)) {
            return false;
        }
        // If the top item's top edge is at or below the list's top, it is fully shown and the
        // target steps back one. Otherwise the partly hidden item itself is the target, so
        // position 5 with top -40 stays 5, while top 0 becomes 4.
        int currentTopView = layoutManager.findFirstVisibleItemPosition();
        View v = layoutManager.findViewByPosition(currentTopView);
        int newTop = v != null ? v.getTop() : 0;
        if(newTop >= 0){
            currentTopView -=1;
        }

        // Stepping back from position 0 gives -1, meaning there is no item above to scroll to.
        if(currentTopView < 0){
            return false;
        }
        recyclerView.smoothScrollToPosition(currentTopView);
        recyclerView.smoothScrollBy(0, -1);
        return true;

    }


    /**
     * True once the last visible position is at or past the adapter's first unanswered index; the
     * button is hidden in that case.
     */
    boolean isAtBottom() {
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        return lastIndex >= feedAdapter.getFirstUnansweredIndex();
    }

    /**
     * The index travels in the arguments bundle, which onCreate reads back.
     */
    public static BasePageFragment newInstance(int index) {
        ScrollableListFragment fragment = new ScrollableListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onShown() {
        super.onShown();
        ((CommentAdapter) recyclerView.getAdapter()).setAnimationsEnabled(true);

        // Posted so the check runs after pending layout, when the visible positions are current;
        // the button changes without animation here.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isAtBottom()) {
                    fab.hide(false);
                } else {
                    fab.show(false);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ThemeTinter.tintFab(fab);
        // The tap detector is fed from the button's touch listener, which returns false so the
        // button's own click handling still runs.
        gestureDetector = new GestureDetector(getContext(), new TapListener());

        fab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScrollableListFragment.this.gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items there is no position to scroll to.
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    return;
                }

                int tapIndex = feedAdapter.getFirstUnansweredIndex();
                // Clamps to the last item, so an unanswered index of 12 with 10 items scrolls to
                // position 9.
                if (tapIndex >= recyclerView.getAdapter().getItemCount()) {
                    tapIndex = recyclerView.getAdapter().getItemCount() - 1;
                }
                recyclerView.smoothScrollToPosition(tapIndex);
            }
        });

        rootView.post(new Runnable() {
            @Override
            public void run() {
                fab.setShowAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(rootView.getContext(), R.anim.hide_to_bottom));

            }
        });

        // Every scroll re-evaluates the bottom check and shows or hides the button with animation.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                if (isAtBottom()) {
                    fab.hide(true);
                } else {
                    fab.show(true);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so onCreateView can attach it to the list.
        layoutManager = new LinearLayoutManagerS(getContext()) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int scrolled = super.scrollVerticallyBy(dy, recycler, state);
                // a part of dy that could not be scrolled means the list reached one of its ends
                int remaining = dy - scrolled;

                if (remaining > 0) {
                    EventBus.getDefault().post(new OverscrollEvent());
                } else if (remaining < 0) {
                    EventBus.getDefault().post(new OverscrollEvent());
                }

                return scrolled;
            }
        };

        Bundle arguments = getArguments();
        index = arguments.getInt("index");

        // The presenter must be a CommentListPresenter and the item at the index must be a
        // ListingItem; otherwise onCreate throws.
        if (!(resolvePresenter() instanceof CommentListPresenter)) {
            throw new IllegalArgumentException("");
        }

        pagerAdapter = (CommentListPresenter) resolvePresenter();

        ContentItem item = pagerAdapter.getItem(index);
        if (!(item instanceof ListingItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }

        ListingItem callback = (ListingItem) item;
        adapterSource = callback.getListing();

        callbackRef = new WeakReference<>(callback);
        // Built before the view exists, and attached to the list in onCreateView.
        feedAdapter = new CommentAdapter(this,
                pagerAdapter.getSubmission(),
                adapterSource);


    }

    /**
     * On a single tap up, a FabTapEvent is passed to EventBus.getDefault().l. Returning false leaves the tap
     * unconsumed.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            EventBus.getDefault().post(new FabTapEvent());
            return false;
        }

    }


    /**
     * Depends on onCreate having run, since it uses the layout manager and adapter made there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.getContext();


        rootView = inflater.inflate(R.layout.fragment_qa, container, false);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button starts hidden until onShown or a scroll decides its state.
        fab.hide(false);
        fab.setButtonSize(1);
        fab.setAlpha(.54f);

        parentOfRecyclerView = (FrameLayout) rootView.findViewById(R.id.parentOfRecyclerView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(feedAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Returning false leaves touch handling, and thus scrolling, to the list itself.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        // the unused height of the recycler view (or -1 when it can scroll)
        // is handed to the adapter
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int remaining = getRemainingHeight();
                feedAdapter.setFooterPosition(remaining);

            }
        });


        return rootView;
    }

    /**
     * Ad cleanup happens before super.onDestroyView: the ad view is removed from its parent,
     * destroyed, and then the adapter releases its own ad.
     */
    @Override
    public void onDestroyView() {

        if (recyclerView != null) {
            NativeAdView child = (NativeAdView) ViewUtils.findChildOfType(recyclerView, NativeAdView.class);
            if (child != null) {
                ViewParent adParent = child.getParent();
                if (adParent != null && (adParent instanceof ViewGroup)) {
                    ((ViewGroup) adParent).removeView(child);
                }
                child.destroy();
            }

        }
        if (feedAdapter != null) {
            feedAdapter.destroyAd();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
