/*
 * Holds one native ad row for a RecyclerView. The constructor finds the row's views and registers
 * them on the NativeAdView as headline, body, call-to-action and icon, and adds media only for
 * large-thumbnail layouts. The contribution set through setWrapper drives hasAd, the video control
 * in pause and resume, and refreshAdView. Each attach to a window decides visibility again from
 * AdGate.shouldShowAd.
 */
package app.ads4;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;

import app.comments2.FeedAdapter;
import app.presenter.SubmissionContext;
import submissions.ThumbnailLayout;
import app.ui3.ClickListener;

import o.o.joey.Ad.AdContributionWrapper;
import o.o.joey.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private NativeAdView adView;
    public final View cardView, backgroundView;
    public final ConstraintLayout contentLayout;
    public final MaterialButton ctaButton;
    public final MediaView mediaContainer;
    /**
     * Only stored and read through setFacebookStyled and isFacebookStyled.
     */
    private boolean isOptionVisible;
    public final TextView messageText;

    public NativeAdViewHolder(View v, SubmissionContext submissionContext) {
        super(v);
        adView = v.findViewById(R.id.ad_view);
        cardView = v.findViewById(R.id.ad_view_parent);
        backgroundView = v.findViewById(R.id.ad_view_grand_parent);
        contentLayout = v.findViewById(R.id.constraintLayout_native_ad_template);
        ctaButton = v.findViewById(R.id.native_ad_call_to_action_button);
        mediaContainer = adView.findViewById(R.id.ad_media);
        // Without a large thumbnail no media view is registered, so ad_media is not handed to the
        // ad.
        if(ThumbnailLayout.usesLargeThumbnail(submissionContext)){
            adView.setMediaView(mediaContainer);
        }
        messageText = adView.findViewById(R.id.titleTextView);
        adView.setHeadlineView(messageText);
        adView.setBodyView(adView.findViewById(R.id.native_ad_body_view));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action_button));
        adView.setIconView(adView.findViewById(R.id.thumbnail));
        // Thumbnail layouts start with a placeholder title string.
        if (ThumbnailLayout.hasThumbnail(submissionContext)) {
            messageText.setText(R.string.loading_ad_thumbnail);
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The view is hidden only when a contribution passing AdGate.isFacebookAd is bound
                // and shouldShowAd is false; any other attach makes it visible again. INVISIBLE
                // keeps the row's space.
                if(!AdGate.shouldShowAd()&&hasAd()){
                    adView.setVisibility(View.INVISIBLE);
                }else{
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Set through setWrapper; null means no ad is bound.
     */
    AdContributionWrapper contribution;

    View.OnClickListener clickListener;

    private boolean hasAd(){
        return contribution!=null && AdGate.isFacebookAd(contribution.getAd());
    }

    public boolean isFacebookStyled() {
        return isOptionVisible;
    }

    public void showAdView() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAdView() {
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    public void setWrapper(AdContributionWrapper contribution) {
        // Rebinding the same wrapper returns early, so it is not told it is hidden and then shown
        // again.
        if (this.contribution == contribution) {
            return;
        }
        // The old wrapper hears false before the new one hears true; passing null only notifies
        // the old one.
        if (this.contribution != null) {
            this.contribution.onVisibilityChanged(false);
        }
        this.contribution = contribution;
        if (contribution != null) {
            this.contribution.onVisibilityChanged(true);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFacebookStyled(boolean value){
        isOptionVisible = value;
    }

    public NativeAdView getAdView() {
        return adView;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Both pause and resume do nothing when getVideoController returns null.
     */
    public void pause() {
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.pause();
        }
    }

    public void resume() {
        VideoController controller = getVideoController();
        if (controller != null) {
            controller.play();
        }
    }

    /**
     * The video controller of the bound ad, or null when no ad with media content is bound.
     */
    private VideoController getVideoController() {
        NativeAd ad = contribution != null ? contribution.getAd() : null;
        MediaContent content = ad != null ? ad.getMediaContent() : null;
        return content != null ? content.getVideoController() : null;
    }

    public void refreshAdView() {
        // Acts only when a qualifying ad is bound. If banners may show, it installs a click
        // listener with an empty handler through FeedAdapter and leaves visibility unchanged;
        // otherwise it hides the ad view.
        if (hasAd()) {
            if (AdGate.shouldShowBanner()) {
                FeedAdapter.setAdClickListener(this, new ClickListener() {
                    @Override
                    public void onClicked(View v) {

                    }
                }, true);
            } else {
                adView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
