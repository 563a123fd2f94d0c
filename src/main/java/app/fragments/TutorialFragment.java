/*
 * Shows a tutorial page. onCreate reads an index and a text from the arguments, checks that the
 * presenter's item at that index is a TutorialBase, and keeps that item weakly as the page item.
 * onCreateView inflates the tutorial layout and puts the argument text into its text view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.model.ContentItem;

import o.o.joey.R;
import app.joey.Tutorial.TutorialBase;

import app.feed2.BasePresenter;

public class TutorialFragment extends BasePageFragment {

    BasePresenter pageHost;
    int index;
    String text;


    TextView textView;
    /**
     * Weak, so getPageItem returns null before onCreate or after the tutorial item is collected.
     */
    WeakReference<TutorialBase> tutorialRef = null;

    /**
     * The index and text are stored in the arguments bundle, and onCreate reads them back.
     */
    public static TutorialFragment newInstance(int index, String text){
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public ContentItem getPageItem() {
        return tutorialRef != null ? tutorialRef.get() : null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        index = arguments.getInt("index");
        text = arguments.getString("text");

        pageHost = resolvePresenter();
        ContentItem it = pageHost.getItem(index);
        // The index becomes the exception message when the item at that position is not a
        // tutorial.
        if(!(it instanceof TutorialBase)){ throw  new IllegalArgumentException(Integer.toString(index));}

        tutorialRef = new WeakReference<>((TutorialBase) it);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.getContext();
        View rootView;
        rootView = inflater.inflate(R.layout.swipe_up_tutorial, container, false);
        textView = (TextView) rootView.findViewById(R.id.tutorialTextView);
        // When org.apache.commons.lang3.StringUtils.isBlank(text) is true, the layout's own text stays.
        if(!org.apache.commons.lang3.StringUtils.isBlank(text)){
            textView.setText(text);
        }

        return rootView;
    }

}
