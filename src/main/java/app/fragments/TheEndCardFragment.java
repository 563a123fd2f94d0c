/*
 * Shows the pager's closing card as a fixed layout. Its only state is the index argument and a
 * weak reference to the EndCardItem, which onCreate looks up through resolvePresenter() and
 * type-checks.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.items.EndCardItem;
import app.items.PagerItem;


import o.o.joey.R;

public class TheEndCardFragment extends PagerFragment {
    int index;

    /**
     * getDataItem returns null before onCreate runs or once the item has been collected.
     */
    WeakReference<EndCardItem> endCardRef = null;


    public static TheEndCardFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);

        TheEndCardFragment fragment = new TheEndCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PagerItem getDataItem() {
        if (endCardRef != null) {
            return endCardRef.get();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        index = getArguments().getInt("index");

        // If the item at index is not an EndCardItem, creation fails with
        // IllegalArgumentException, carrying the index as its message.
        PagerItem dataItem = resolvePresenter().getItem(index);
        if (!(dataItem instanceof EndCardItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }
        endCardRef = new WeakReference<>((EndCardItem) dataItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        container.getContext();
        return inflater.inflate(R.layout.fragment_theendcard, container, false);
    }
}
