/*
 * Builds a cover page for the SubmissionItem at the index stored in the fragment arguments.
 * onCreate looks the item up through the presenter from resolvePresenter and rejects any other
 * item type. It keeps the submission strongly and the item only weakly. onCreateView then inflates
 * the layout and passes the submission to bindCover, so it relies on onCreate having run first.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.manolovn.trianglify.TrianglifyView;

import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

import app.feed2.BasePresenter;
import app.model.ContentItem;
import app.model.SubmissionItem;
import app.util5.FontCache;

/**
 * Page for a SubmissionItem. It shows the title over the post's image, or over a TrianglifyView
 * when getThumbnails() is null.
 */
public class CoverCardFragment extends BasePageFragment {

    /**
     * Position read from the arguments in onCreate, or 0 if the key is missing.
     */
    int index;
    BasePresenter presenter;
    Submission submission;
    /**
     * Held weakly, so this page does not keep the presenter's item alive. getPageItem returns null
     * once the item is collected.
     */
    WeakReference<SubmissionItem> pageItemRef = null;

    private void bindCover(final Submission submission, final View c) {
        Context context = getContext();
        final ImageView coverImage = c.findViewById(R.id.coverImageView);
        final TextView titleView = c.findViewById(R.id.submissionTitle);
        String title = "";

        if (submission.getTitle() != null) {
            title = submission.getTitle();
        }

        // title followed by an ideographic space
        final String titleText = (Html.fromHtml(title)) + "\u3000";

        // FontCache may return null for typeface 2. In that case both title views keep the
        // typeface from the layout.
        final Typeface titleTypeface = FontCache.getTypeface(2);

        if (titleTypeface != null) {
            titleView.setTypeface(titleTypeface);
        }

        titleView.setText(titleText);

        FrameLayout frameLayout = c.findViewById(R.id.outerFrameLayoutofCoverImage);

        // Posted so it runs after titleView has been attached. Its text size, which is in pixels,
        // is copied to the shown title with COMPLEX_UNIT_PX so no second unit conversion happens.
        // titleView is then hidden and the shown title takes its place.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                float textSize = titleView.getTextSize();
                TextView titleTextShown = c.findViewById(R.id.submissionTitleThatIsShown);

                if (titleTypeface != null) {
                    titleTextShown.setTypeface(titleTypeface);
                }

                titleTextShown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                titleTextShown.setText(titleText);

                titleView.setVisibility(View.GONE);
                titleTextShown.setVisibility(View.VISIBLE);
            }
        });


        // With no thumbnails the triangle background is shown and coverImage is left as inflated.
        if (submission.getThumbnails() == null) {
            TrianglifyView trianglifyView = c.findViewById(R.id.trianglifyView);
            trianglifyView.setVisibility(View.VISIBLE);
        } else {
            String url = submission.getThumbnails().getSource().getUrl();

            // A null URL is replaced so that fromHtml below always has a string to parse.
            if (url == null) {
                url = "";
            }

            // fromHtml decodes HTML entities such as &amp; in the URL before it is loaded.
            url = Html.fromHtml(url).toString();

            // Universal Image Loader loads and sets the bitmap asynchronously, so this call
            // returns before the image appears.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, coverImage);
        }
    }

    public static BasePageFragment newInstance(int index) {
        CoverCardFragment f = new CoverCardFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public ContentItem getPageItem() {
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

        if (!(item instanceof SubmissionItem)) {
            // The index is the message. This is reached when the presenter's item at that position
            // is not a SubmissionItem.
            throw new IllegalArgumentException(Integer.toString(index));
        }

        SubmissionItem submissionItem = (SubmissionItem) item;
        this.submission = submissionItem.getSubmission();
        this.pageItemRef = new WeakReference<>(submissionItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = container.getContext();
        View v = inflater.inflate(R.layout.fragment_cover_card, container, false);
        bindCover(submission, v);

        return v;
    }
}
