/*
 * Loads and shows one rewarded video ad, then closes. onCreate schedules the load 400 ms later,
 * and the load shows a loading dialog with a cancel button. A loaded ad goes to showAd, which
 * parks it in rewardedAd while the activity is not resumed, and onResume later shows it. The
 * reward listener only sets a flag. On dismissal the reward is granted by rewardId if one is set,
 * or the default reward otherwise, and the activity finishes. A load or show failure dismisses the
 * loading dialog and shows a dialog whose OK button closes the activity.
 */
package o.o.joey.Activities;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ads3.AdManager;
import app.ads3.PrivacyUrls;
import ads.RewardHandler;

import app.util2.Logger;
import app.core.DialogUtils;
import app.core.DialogUtils2;

public class VAA extends SlidingBaseActivity {
	// The reward based video ad
	private RewardedAd rewardedAd;
	/**
	 * Set by the reward listener and read only on dismissal. A dismissal without it finishes the
	 * activity with no grant.
	 */
	boolean rewardEarned = false;
	Integer rewardId = null;
	Dialog loadingDialog = null;

	private void loadRewardedAd() {

		try {
			// With no ad request available yet, a toast says the video ad is still initializing
			// and the activity closes without loading.
			if (AdManager.getInstance().buildAdRequest() == null) {
				DialogUtils.showToast(R.string.video_ad_init_pending, 6);
				finish();
				return;
			}

			rewardedAd = null;
			AdRequest adRequest = AdManager.getInstance().buildAdRequest();

			if (adRequest != null)
				RewardedAd.load(this, PrivacyUrls.getInstance().getTertiaryAdUnitId(),
						adRequest, new RewardedAdLoadCallback() {
							@Override
							public void onAdLoaded(RewardedAd rewardedAd) {
								super.onAdLoaded(rewardedAd);
								// The loaded ad goes straight to showAd, which stores it in the
								// field only until the activity is resumed.
								VAA.this.showAd(rewardedAd);

							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);

								VAA.this.rewardedAd = null;
								DialogUtils.dismissDialog(VAA.this.loadingDialog);

								showLoadFailedDialog();
							}

						});
			// Shown right after RewardedAd.load returns, because the load completes later through
			// the callback.
			showLoadingDialog();
		} catch(Throwable err) {
			try {
				DialogUtils.showToast(R.string.error_generic, 3);
				finish();
			} catch (Throwable ignore) {}
		}

	}

	private void scheduleAdLoad() {
		// The first load waits 400 ms, passed to DialogUtils.postDelayed.
		DialogUtils.postDelayed(() -> loadRewardedAd(), 400L);
	}

	private void noop() {
	}

	private void showAd(RewardedAd rewardedAd) {
		// When the activity is not resumed, the loaded ad is kept and shown on resume.
		if (!this.isResumed()) {
			this.rewardedAd = rewardedAd;
			return;
		}
		// Cleared before showing, so onResume cannot show the same ad a second time.
		this.rewardedAd = null;

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				super.onAdDismissedFullScreenContent();
				// The grant waits for dismissal instead of happening in onUserEarnedReward, and
				// the activity finishes whether or not a reward was earned.
				if (rewardEarned) {
					if (rewardId != null)
						RewardHandler.getInstance().grantReward(rewardId);
					else
						RewardHandler.getInstance().grantDefaultReward();

				}

				VAA.this.finish();
				Logger.log("8765 onRewardedVideoAdClosed");
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				super.onAdFailedToShowFullScreenContent(adError);
				Logger.log("8765 onAdFailedToShowFullScreenContent");
				DialogUtils.dismissDialog(VAA.this.loadingDialog);
				showLoadFailedDialog();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
				Logger.log("8765 onAdImpression");
			}

			@Override
			public void onAdShowedFullScreenContent() {
				super.onAdShowedFullScreenContent();
				Logger.log("8765 onAdShowedFullScreenContent");
			}
		});
		rewardedAd.show(this, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				rewardEarned = true;
				// RewardHandler is told about the earned reward at once, while the actual grant
				// waits for dismissal.
				RewardHandler.getInstance().markRewardEarned();
				Logger.log("8765 onRewarded");
			}
		});

	}

	private void showLoadFailedDialog() {
		DialogUtils.showDialog(DialogUtils2.builder(this)
				.content(R.string.video_ad_failed_to_load)
				.positiveText(R.string.ok)
				.cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						finish();
					}
				}).build());
	}

	private void showLoadingDialog() {
		// The cancel button closes the activity. Back cannot dismiss the dialog because it is not
		// cancelable.
		this.loadingDialog = DialogUtils2.builder(VAA.this)
				.progress(true, 0)
				.content(R.string.fetching_video_ad)
				.cancelable(false)
				.positiveText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						finish();
					}
				}).build();

		DialogUtils.showDialog(this.loadingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.vaa_activity);
		noop();
		scheduleAdLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows an ad that finished loading while the activity was not resumed.
		if (rewardedAd != null) showAd(rewardedAd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
