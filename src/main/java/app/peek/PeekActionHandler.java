/*
 * Shows and removes a preview fragment for a view. onPeek records the view in lastPeekView, posts
 * PlainFlagHolder(true) on the EventBus, reads the submission, preview type and URL from the
 * view's tags, picks a fragment for that type and places it in the peek controller's container
 * under the tag "peekwa". onPop posts PlainFlagHolder(false), removes the fragment under that same
 * tag and marks the visible main fragment as shown again. Both commit synchronously and swallow
 * every exception, so a failure leaves no preview rather than a crash.
 */
package app.peek;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.dean.jraw.models.Submission;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.UUID;

import app.holder.PlainFlagHolder;
import app.post.PostPresenter;
import app.browser.CommentPreviewFragment;
import app.photoviewer.PhotoViewerFragment;
import app.browser.MessageFragment;
import app.browser.ReaderFragment;
import app.browser.SelfTextPreviewFragment;
import app.filter4.LinkClassifier;
import app.settings.AppSettings;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.PostUtils;
import app.util5.UiHelper;

import app.visual.VisualLayer;

import o.o.joey.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Callback target for VisualLayer.ActionHandler: onPeek opens a preview fragment for the touched view, and onPop removes it.
 */
public class PeekActionHandler implements VisualLayer.ActionHandler {
    /**
     * Either field may be null; onPeek commits only when both are set, while onPop needs only the
     * activity.
     */
    VisualLayer peekController;
    FragmentActivity activity;

    public PeekActionHandler(VisualLayer peekController, FragmentActivity a) {
        this.peekController = peekController;
        this.activity = a;
    }

    /**
     * Static, so every handler shares it; the weak reference lets the view be collected once
     * nothing else holds it.
     */
    public static WeakReference<View> lastPeekView = null;

    @Override
    public void onPop(View v, int position) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlainFlagHolder(false));
        try {
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Looks up the preview by the same "peekwa" tag that onPeek uses when adding it. When
                // nothing is found, an empty transaction is still committed.
                androidx.fragment.app.Fragment f = fragmentManager.findFragmentByTag("peekwa");
                if (f != null) {
                    transaction.remove(f);
                }
                // commitNow applies the removal before the next lines run, and the state-loss
                // variant lets it run even after the activity has saved its state.
                transaction.commitNowAllowingStateLoss();

                androidx.fragment.app.Fragment mainPageFragment = UiHelper.findVisibleFragment(activity);
                if (mainPageFragment instanceof androidx.fragment.app.VisibleFragment) {
                    androidx.fragment.app.VisibleFragment mx = (androidx.fragment.app.VisibleFragment) mainPageFragment;
                    mx.setShownPage(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPeek(View v, int position) {
        PeekActionHandler.lastPeekView = new WeakReference<View>(v);
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlainFlagHolder(true));

        try {

            Submission submission = null;
            PeekType previewType = null;
            String url = "";

            // Each tag is optional, so missing tags leave the submission null, the type null and
            // the url empty. A tag of the wrong type throws ClassCastException, which the outer
            // catch absorbs, and no preview is shown.
            if (v.getTag(R.id.peek_submission) != null) {
                submission = (Submission) v.getTag(R.id.peek_submission);
            }

            if (v.getTag(R.id.peek_type) != null) {
                previewType = (PeekType) v.getTag(R.id.peek_type);
            }

            if (v.getTag(R.id.peek_url_id) != null) {
                url = (String) v.getTag(R.id.peek_url_id);
            }


            androidx.fragment.app.VisibleFragment fragment = null;

            // A missing type or none gets a plain MessageFragment, and each typed branch also
            // falls back to a message when its input is missing.
            if (previewType != null && previewType != PeekType.none) {
                if (previewType == PeekType.media) {
                    // HTML entities in the url are decoded first, e.g. &amp; becomes &, so both
                    // the blank check and the viewer see the plain URL.
                    url = StringEscapeUtils.unescapeHtml4(url);

                    // A blank url after unescapeHtml4 shows a message instead of the media preview.
                    if (StringUtils.isBlank(url)) {
                        fragment = new MessageFragment();
                    } else {
                        fragment = PhotoViewerFragment
                                .newInstance(url,
                                        url,
                                        PostUtils.getHlsPreviewUrl(submission), true);
                    }
                } else if (previewType == PeekType.comments) {

                    if (submission == null) {
                        fragment = new MessageFragment();
                    } else {
                        UUID id = UUID.randomUUID();
                        ContributionCache.getInstance().putContribution(id.toString(), submission);
                        fragment = CommentPreviewFragment.newInstance(submission.getId());
                    }
                } else if (previewType == PeekType.selftext) {

                    if (submission == null) {
                        fragment = new MessageFragment();
                    } else {
                        // The submission is stored in ContributionCache under a fresh random UUID,
                        // and that key is what the fragment receives to find it.
                        UUID id = UUID.randomUUID();
                        ContributionCache.getInstance().putContribution(id.toString(), submission);
                        fragment = SelfTextPreviewFragment.newInstance(id.toString());
                    }
                } else if (previewType == PeekType.webpage) {
                    // Only a submission that the classifier calls WEB_LINK gets the reader view;
                    // any other link, or no submission at all, gets the not-a-web-article message.
                    if (submission != null && LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.WEB_LINK) {
                        fragment = ReaderFragment.newInstance(true, StringEscapeUtils.unescapeHtml4(submission.getUrl()), false);
                    } else {
                        fragment = MessageFragment.newInstance(AppUtils.getString2(R.string.not_web_article_preview_messagne));
                    }
                }
            } else {
                fragment = new MessageFragment();
            }

            if (fragment != null && peekController != null && activity != null) {

                // History refresh runs only for real previews, not messages, and only when
                // storeHistoryOnPeek is set. The presenter is held through a SoftReference in the
                // view's tag, so it may already be cleared, in which case it is skipped.
                if (!(fragment instanceof MessageFragment)) {
                    if (AppSettings.storeHistoryOnPeek) {
                        if (v.getTag(R.id.peek_weak_ref_config_submission) != null) {
                            SoftReference<PostPresenter> softReference = (SoftReference<PostPresenter>) v.getTag(R.id.peek_weak_ref_config_submission);
                            PostPresenter presenter = softReference.get();
                            if (presenter != null) {
                                presenter.refreshSubmissionState();
                            }

                        }
                    }
                }

                // isNsfw returns a Boolean, and isTrue treats null as false.
                if (submission != null && org.apache.commons.lang3.BooleanUtils.isTrue(submission.isNsfw())) {
                    fragment.setNsfwContent(true);
                }

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // Replaces whatever is in the controller's container and tags it "peekwa" so that
                // onPop can find and remove it.
                transaction.replace(peekController.getPeekView().getId(), fragment, "peekwa");
                transaction.commitNowAllowingStateLoss();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Read from the view's R.id.peek_type tag; none, like a missing tag, shows a message.
     */
    public enum PeekType {
        media,
        selftext,
        comments,
        webpage,
        none
    }
}
