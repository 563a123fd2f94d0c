/*
 * Shows one tutorial page in the pager with an optional message. newInstance stores the page index
 * and text as arguments. onCreate reads them back and checks that the host's item at that index is
 * a TutorialItem, then onCreateView inflates the layout and fills in the text.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.items.PagerItem;

import app.pager.PageHost;

import o.o.joey.R;
import o.o.joey.Tutorial.TutorialItem;

import org.apache.commons.lang3.StringUtils;

public class SwipeUpTutorialFragment extends PagerFragment {
    int index;
    String text;
    PageHost pager;
    /**
     * Held weakly, so getDataItem returns null before onCreate or after the item has been garbage
     * collected.
     */
    WeakReference<TutorialItem> tutorialRef = null;

    TextView textView;

    public static SwipeUpTutorialFragment newInstance(int index, String text) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("text", text);

        SwipeUpTutorialFragment fragment = new SwipeUpTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PagerItem getDataItem() {
        if (tutorialRef != null) {
            return tutorialRef.get();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        text = bundle.getString("text");

        pager = getPageHost();
        PagerItem dataItem = pager.getItem(index);
        // Any other item type stops creation with IllegalArgumentException, carrying the index as
        // its message.
        if (!(dataItem instanceof TutorialItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }

        tutorialRef = new WeakReference<TutorialItem>((TutorialItem) dataItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        container.getContext();
        View rootView = inflater.inflate(R.layout.swipe_up_tutorial, container, false);

        textView = (TextView) rootView.findViewById(R.id.tutorialTextView);
        // Null or empty text leaves the layout's default tutorial text in place.
        if(!StringUtils.isEmpty(text)){
            textView.setText(text);
        }

        return rootView;
    }
}
