/*
 * Shows an error page for the AdItem at the index in the fragment arguments. onCreate resolves the
 * presenter, checks the item type and keeps the item only weakly. onCreateView builds the view
 * from that item's error through ErrorViewBuilder and wires its retry button to presenter.retry().
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.ref.WeakReference;

import o.o.joey.R;

import app.feed2.BasePresenter;
import app.model.ContentItem;
import app.util5.ErrorClassifier;

import loading.ErrorViewBuilder;

import app.items.AdItem;

public class ErrorCardFragment extends BasePageFragment {
    int index;
    BasePresenter presenter;

    /**
     * Held weakly, so getPageItem, and with it getErrorData, return null once the item is
     * collected.
     */
    WeakReference<AdItem> pageItemRef = null;

    public static ErrorCardFragment newInstance(int index) {
        ErrorCardFragment f = new ErrorCardFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns null when the weakly held item is gone, and ErrorViewBuilder then receives null.
     */
    private ErrorClassifier.ErrorType getErrorData() {
        ErrorClassifier.ErrorType errorType;

        if (getPageItem() == null) {
            errorType = null;
        } else {
            errorType = getPageItem().getError();
        }

        return errorType;
    }

    @Override
    public boolean hasNsfwContent() {
        return true;
    }

    @Override
    public AdItem getPageItem() {
        if (pageItemRef != null) {
            return pageItemRef.get();
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        index = args.getInt("index", 0);
        presenter = resolvePresenter();
        ContentItem item = presenter.getItem(index);

        if (!(item instanceof AdItem)) {
            // Thrown with the index as the message when the presenter's item at that position is
            // not an AdItem, for example when the list changed after newInstance.
            throw new IllegalArgumentException(Integer.toString(index));
        }

        AdItem adItem = (AdItem) item;
        this.pageItemRef = new WeakReference<>(adItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = container.getContext();
        View v = ErrorViewBuilder.createForError(getErrorData(), c, container, false, null);


        // The view from ErrorViewBuilder must contain retryButton, or this is null and the next
        // line throws.
        Button retryButton = v.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry is passed to the presenter captured in onCreate. This fragment does not
                // rebuild its own view.
                presenter.retry();
            }
        });

        return v;
    }
}
