/*
 * Shows one album item: a child photo viewer fills a frame sized to the scrolling container, with
 * an optional counter, a description with clickable links, and buttons to open, copy, share and
 * download the item's URL. Subclasses supply the URL, the alternate URL and the description.
 * Arguments are read in onCreate, and views are found and bound in onCreateView. Becoming visible
 * or changing configuration re-posts the height fix. Whether the description area shows comes from
 * a StatePrefs flag that updateHideableVisibility applies on resume and on each
 * AlbumDescChangedEvent, which the fragment receives only between onResume and onPause.
 */
package app.album;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.BaseFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.photoviewer.PhotoViewerFragment;

import app.download2.PlaylistUrls;
import app.holder.AlbumDescChangedEvent;
import app.link.LinkHandler;
import app.prefs.StatePrefs;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;

import links.LinkTouchMethod;
import links.UrlSpanListener;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.StringUtils;

public abstract class AlbumPhotoFragment extends BaseFragment implements UrlSpanListener {

    /**
     * Inflated layout root, set in onCreateView; findViews and updateHideableVisibility both
     * search it, so it must exist before either runs.
     */
    View rootView;
    /**
     * Child viewer, reused by tag from the child fragment manager when one is already attached, so
     * only one viewer sits in the frame; sharing asks it whether the media is a streamed GIF.
     */
    PhotoViewerFragment photoFragment;


    ImageView openExternallyButton, copyButton, shareButton, downloadButton;
    FrameLayout frameLayout;
    TextView descriptionView, counterView;
    ScrollView scrollView;
    View topContainer;
    protected String counterText;
    protected boolean nsfw;
    View descCollapseView, descExpandView;
    /**
     * Tooltip shown by the scroll listener in onVisible, kept so the collapse button can hide it
     * when tapped.
     */
    Tooltip.TooltipView tooltip;
    /**
     * Kept so onVisible can remove the previous listener before adding a new one; otherwise every
     * visibility change would stack another listener on the same tree observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    // Sizes the photo frame to the container, one pixel short while the description is hidden
    Runnable fixHeightTask = new Runnable() {
        @Override
        public void run() {
            // Every caller runs this through post, so it executes on a later turn of the UI thread
            // rather than during inflation or the configuration callback.
            int viewHeight = topContainer.getHeight();


            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            // Example: a 1200 px container with 1 dp equal to 3 px gives a 1197 px frame while the
            // description is hidden and a 1200 px frame while it is shown.
            layoutParams.height = StatePrefs.getInstance().isShowAlbumDesc() ? viewHeight : viewHeight - DisplayUtils.dpToPx(1);
            frameLayout.setLayoutParams(layoutParams);
        }
    };


    /**
     * Runs once per view creation, after findViews has filled the view fields; it posts the height
     * fix, attaches or reuses the viewer, fills the counter and description, then wires the
     * buttons.
     */
    private void bindContent() {

        topContainer.post(fixHeightTask);
        FragmentManager fragManager = getChildFragmentManager();
        // Looking up by tag first keeps a child fragment the manager already restored, instead of
        // adding a second viewer over it.
        photoFragment = (PhotoViewerFragment) fragManager.findFragmentByTag("APFragment");

        if (photoFragment == null) {
            photoFragment = PhotoViewerFragment.newInstance(getUrl(), getUrl(), null, false);
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.album_photo_frame_layout, photoFragment, "APFragment");
            transaction.commit();
        }

        // The counter is hidden, not left empty, when counterText is blank.
        if (StringUtils.isBlank(counterText)) {
            counterView.setVisibility(View.GONE);
        } else {
            counterView.setVisibility(View.VISIBLE);
            counterView.setText(counterText);
        }

        // A blank description hides the view; otherwise links in it are routed to onUrlClicked and
        // onUrlLongClicked, because this fragment is passed as the UrlSpanListener.
        if (StringUtils.isBlank(getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(getDescription());
            descriptionView.setMovementMethod(new LinkTouchMethod(this, null));
        }

        setupClickListeners();

    }

    /**
     * Wires each button to its action; expand and collapse only write the StatePrefs flag and
     * leave the view changes to updateHideableVisibility.
     */
    private void setupClickListeners() {
        openExternallyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkHandler.openHtmlLink(getUrl(), getContext());
            }
        });

        copyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData = ClipUtils.createClip("Image Link", getUrl());
                clipboardManager.setPrimaryClip(clipData);
                UiHelper.showShortToastRes(R.string.link_media_copied, 5);
            }
        });

        shareButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Tapping share does nothing until the child viewer exists, and getShareUrl
                // depends on it.
                if (photoFragment != null) {

                    MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(getContext())
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View v, int idx,
                                              CharSequence charSequence) {
                                    // Item 0 shares the media through getShareUrl; any other index
                                    // shares link text through openShareChooser.
                                    if(idx == 0){
                                        if (photoFragment != null) {
                                            PhotoViewerFragment.shareMedia(getContext(), getShareUrl(), true);
                                        }
                                    }else{
                                        openShareChooser();
                                    }

                                }
                            });

                    // The offered list depends on whether the viewer is streaming a GIF.
                    if (photoFragment.isGifStreaming()) {
                        builder.items(R.array.share_image);
                    } else {
                        builder.items(R.array.share_media);
                    }
                    MaterialDialog dialog = builder.build();
                    UiHelper.showFullscreenDialog(dialog);





                }
            }
        });

        downloadButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Downloading needs the host activity's startDownload, so any other host activity
                // or a null URL ends the click quietly.
                if(!(getActivity() instanceof BaseActivity)){
                    return;
                }
                String url = getUrl();
                if(url == null){
                    return;
                }

                // For URLs with this host substring, every ".gif" becomes ".mp4", e.g. a link
                // ending "/abc.gif" is downloaded as "/abc.mp4".
                if(StringUtils.containsIgnoreCase(url, "imgur.com/")){
                    url = url.replace(".gif", ".mp4");
                }

                ((BaseActivity)getActivity()).startDownload(url);
            }
        });

        descExpandView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Only the flag is written; the views change when updateHideableVisibility next
                // runs, on an AlbumDescChangedEvent or on resume.
                StatePrefs.getInstance().setShowAlbumDesc(true);

            }
        });

        descCollapseView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Collapsing also counts as seeing the tutorial: the tooltip is hidden and its key
                // marked shown, so onVisible stops installing the scroll listener once allShown
                // reports true.
                TutorialMaster.hideTooltip(tooltip);
                TutorialMaster.getPrefs().markShown("ALBUM_COLLAPSER2");
                StatePrefs.getInstance().setShowAlbumDesc(false);

            }
        });

    }

    /**
     * Applies the StatePrefs flag to every view tagged with the album_hideable string, then
     * adjusts the expand and collapse controls so neither is offered when the description text is
     * blank.
     */
    private void updateHideableVisibility() {
        try {
            List<View> hideableViews = ViewUtils.findViewsByTag((ViewGroup) rootView, AppUtils.getString2(R.string.album_hideable));


            if (StatePrefs.getInstance().isShowAlbumDesc()) {
                for (View v : hideableViews) {
                    v.setVisibility(View.VISIBLE);
                }
                // When shown, the expand control is hidden; blank text also hides the description
                // and collapse control, after the loop above has made tagged views visible.
                descExpandView.setVisibility(View.GONE);
                if (StringUtils.isBlank(descriptionView.getText())) {
                    descriptionView.setVisibility(View.GONE);
                    descCollapseView.setVisibility(View.GONE);
                }
            } else {
                for (View v : hideableViews) {
                    v.setVisibility(View.GONE);
                }
                // When hidden, expand is offered only if there is description text to reveal.
                if (StringUtils.isBlank(descriptionView.getText())) {
                    descExpandView.setVisibility(View.GONE);
                } else {
                    descExpandView.setVisibility(View.VISIBLE);
                }

            }
        }catch (Exception e){

        }
    }

    private void findViews() {
        // The scroll view and topContainer are found under the same id, once as a ScrollView and
        // once as a plain View.
        scrollView = (ScrollView) rootView.findViewById(R.id.ablum_photo_top_container);
        openExternallyButton = (ImageView) rootView.findViewById(R.id.album_photo_open_externally);
        copyButton = (ImageView) rootView.findViewById(R.id.album_photo_copy);
        shareButton = (ImageView) rootView.findViewById(R.id.album_photo_share);
        downloadButton = (ImageView) rootView.findViewById(R.id.album_photo_download);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.album_photo_frame_layout);
        descriptionView = (TextView) rootView.findViewById(R.id.album_photo_description);
        counterView = (TextView) rootView.findViewById(R.id.album_photo_counter);
        topContainer = rootView.findViewById(R.id.ablum_photo_top_container);

        descCollapseView = rootView.findViewById(R.id.album_desc_collapse);
        descExpandView = rootView.findViewById(R.id.album_desc_expand);
    }


    /**
     * Needs photoFragment to be set; both callers check for it. A streamed GIF shares the raw URL,
     * otherwise the URL gets the same .gif to .mp4 rewrite as downloads and, for the other host
     * substring, is replaced by PlaylistUrls.parentUrl.
     */
    private String getShareUrl(){
        if(photoFragment.isGifStreaming()){
            return getUrl();
        }else{
            String url = getUrl();
            if (StringUtils.containsIgnoreCase(url, "imgur.com/")) {
                url = url.replace(".gif", ".mp4");
            }
            if(StringUtils.contains(url, "v.redd.it")){
                url = PlaylistUrls.parentUrl(url);
            }
            return url;
        }
    }

    private void openShareChooser() {
        String altUrl = getAltUrl();
        // A blank alternate URL falls back to the main URL, so the first argument to shareText is
        // never blank unless getUrl is.
        altUrl = StringUtils.isBlank(altUrl) ? getUrl() : altUrl;

        UiHelper.shareText(altUrl, getUrl(), getContext());

    }


    /**
     * Each time the fragment becomes visible it re-runs the height fix, and while the collapse
     * tutorial is unseen it installs a listener that shows the tutorial once the scroll view
     * reaches the bottom.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        topContainer.invalidate();
        topContainer.post(fixHeightTask);
        if (!TutorialMaster.getPrefs().allShown("ALBUM_COLLAPSER2")) {

            if (scrollListener != null) {
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // canScrollVertically(1) false means no content is left below, i.e. the user
                    // has scrolled to the end.
                    if (!scrollView.canScrollVertically(1)) {
                        tooltip = TutorialMaster.showTooltip(0L, descCollapseView, 0.5f, "ALBUM_COLLAPSER2", AppUtils.getString2(R.string.tutorial_album_desc_collapse), Tooltip.Gravity.TOP, 1, null, false, null);
                        TutorialMaster.pulseView(descCollapseView, "ALBUM_COLLAPSER2",null, null,-1);

                        // The listener removes itself after firing, so the tooltip and pulse
                        // appear at most once per onVisible call.
                        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    }
                }
            };
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        }

    }

    /**
     * counterText stays null when there are no arguments. When the key is absent, it becomes "".
     */
    protected void readArguments() {

        Bundle arguments = getArguments();

        if (arguments != null) {
            counterText = arguments.getString("ecs", "");
        }
    }

    protected void setNsfw(boolean nsfw) {
        this.nsfw = nsfw;
    }

    protected abstract String getDescription();
    protected abstract String getAltUrl();
    protected abstract String getUrl();

    /**
     * Both return ScrollView.pageScroll's result, true when the scroll position or focus changed.
     */
    public boolean scrollDown() {
        return scrollView.pageScroll(View.FOCUS_DOWN);
    }

    public boolean scrollUp() {
        return scrollView.pageScroll(View.FOCUS_UP);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fix is posted now only while visible; otherwise pendingLayoutRefresh is set instead
        // of posting.
        if (isFragmentVisible) {
            topContainer.invalidate();
            topContainer.post(fixHeightTask);
        } else {
            pendingLayoutRefresh = true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so counterText is set before onCreateView binds the counter.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.album_photo_fragment, container, false);
        findViews();
        bindContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AlbumDescChangedEvent event) {
        updateHideableVisibility();
    }

    @Override
    public void onPause() {
        // Event delivery is tied to the resumed state, so events sent while paused are not
        // received; onResume calls updateHideableVisibility to catch up.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
        updateHideableVisibility();
    }

    @Override
    public void onUrlClicked(String url, URLSpan span) {
        // Links tapped in the description open through LinkHandler; a long press shows link
        // options anchored to this fragment's root view.
        LinkHandler.openLink(getContext(), url, null, null, true, null);
    }

    @Override
    public void onUrlLongClicked(String url, URLSpan span) {
        HTMLTextView.showLinkOptions(url, this.getView(), false);
    }
}
