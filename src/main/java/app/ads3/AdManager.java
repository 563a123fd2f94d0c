/*
 * Singleton that decides how ad requests are built and what the ad placeholder view shows. On the
 * consent path, requestConsentUpdate and requestConsentDialog ask ConsentInformation for a status.
 * They record whether the location counts as EEA-or-unknown in hasPersonalizedConsent and pass the
 * status through applyConsentStatus, which also mirrors it to AdRegistration.
 * needsNonPersonalizedAds then decides the npa extra in buildAdRequestBuilder. On the placeholder
 * path, loadAdblockPlaceholder waits for AdsSdkManager to be ready, bumps daily counters in
 * StatePrefs and fills the view with either an enlarged HTML message or remote-config messages.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ads.AdsSdkManager;
import app.adblock.PlaceholderMessages;
import app.codec.Base64Decoder;
import app.filter4.SubmissionFilter;
import app.media2.KeepScreenOnManager;
import app.prefs.EphemeralPrefs;
import app.prefs.StatePrefs;
import app.util5.AppUtils;
import app.util5.ConnectivityHelper;
import app.util5.DisplayUtils;
import app.util5.RemoteConfig;
import app.util5.TimeUtils;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import gdpr.GdprConsentFragment;

import theme.ThemeCache;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.AdPlaceHolderView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class AdManager {
  /**
   * Converted from 80dp once at class load, so it uses the display density of that moment.
   */
  public final static int placeholderHeightPx = DisplayUtils.dpToPx(80);
  private static AdManager instance = new AdManager();
  /**
   * Null until a consent info update succeeds, then true when the request location is in the EEA
   * or unknown and false otherwise; null is treated as needing non-personalized ads.
   */
  private Boolean hasPersonalizedConsent = null;
  /**
   * Held weakly so a dismissed fragment can be collected; showConsentDialog checks it so a second
   * dialog is not stacked on one still added.
   */
  WeakReference<GdprConsentFragment> consentDialog;
  /**
   * Volatile for the plain setter; reads go through getConsentStatus under the instance lock,
   * matching applyConsentStatus.
   */
  private volatile ConsentStatus consentStatus = null;
  /**
   * Cached result of the background advertising-id lookup; stays null until that lookup sets it,
   * and stays null if the lookup throws first.
   */
  private static volatile Boolean limitAdTracking;
  private WeakReference<Submission> lastSubmission;
  /**
   * Set by the SDK ready callback (false when it reports failure) or by notifyAdLoaded.
   */
  private boolean adsLoaded = false;
  /**
   * Decoded ad unit id, computed on the first non-blank call of getAdUnitId and reused afterwards.
   */
  private String adUnitId = null;
  /**
   * Static and held only in memory, so each new process starts with it false.
   */
  private static boolean sessionConsentOverride;

  private AdManager() {
  }

  /**
   * Chooses a reference time and a day count by priority: the getAptAut time with 20 days, else
   * the getFart time with 7 days, else never expired inside the donation window, else the first
   * install time with 7 plus getDtdafniValue days. Example: getFart set 8 days ago gives 8 days
   * against 7, so true.
   */
  public static boolean isConsentExpired() {
    long installDate;
    int expiryDays;

    long aptAutTime = EphemeralPrefs.getInstance().getAptAut();
    if (aptAutTime > 0) {
      installDate = aptAutTime;
      expiryDays = 20;
    } else {
      long fartTime = EphemeralPrefs.getInstance().getFart();
      if (fartTime > 0) {
        installDate = fartTime;
        expiryDays = 7;
      } else if (RemoteConfig.getInstance().isWithinDonationWindow()) {
        return false;
      } else {
        long firstInstallTime = UiHelper.getFirstInstallTime(MyApplication.getInstance());
        installDate = firstInstallTime;
        // The remote value is added to 7 and then truncated by the int cast, e.g. 7 + 2.9 gives 9
        // days.
        expiryDays = (int) (7 + RemoteConfig.getInstance().getDtdafniValue());
      }
    }

    long now = System.currentTimeMillis();
    // The 24L literal makes the product a long, so a large day count cannot overflow int
    // milliseconds.
    boolean result =  now - installDate > (expiryDays * 24L * 60 * 60 * 1000);
    return result;
  }

  private void logDebug(Object o) {
  }

  /**
   * The getFart time is written only while no override has been recorded in this process and the
   * stored time is unset or lies in the future; the override flag and the setLart time are updated
   * on every call.
   */
  private static void recordSessionConsent(boolean consent) {
    long now = System.currentTimeMillis();
    boolean overridden = isSessionConsentOverridden();
    if ((overridden == false) && (EphemeralPrefs.getInstance().getFart() > now || EphemeralPrefs.getInstance().getFart() <= 0))
      EphemeralPrefs.getInstance().setFart(now);
    sessionConsentOverride = consent;
    EphemeralPrefs.getInstance().setLart(now);
  }

  /**
   * A null or UNKNOWN status never replaces a known PERSONALIZED or NON_PERSONALIZED one, so an
   * uncertain lookup cannot wipe a real answer; the lock keeps the check and the set together.
   */
  private void applyConsentStatus(ConsentStatus consentStatus) {
    synchronized (this) {
      if (consentStatus == null || consentStatus == ConsentStatus.UNKNOWN) {
        if (getConsentStatus() == ConsentStatus.PERSONALIZED || getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
          return;
        }
      }
      setConsentStatus(consentStatus);
      syncAdRegistration(getConsentStatus());
    }
  }

  public static AdManager getInstance() {
    return instance;
  }

  public static boolean isSessionConsentOverridden() {
    return sessionConsentOverride;
  }

  /**
   * False for ad-free users and installs under 10 days old; otherwise true only when getNocdwab
   * exceeds 2 and isAdbn2 is on.
   */
  private boolean isEligibleForAdblockCheck() {
    if (StatePrefs.getInstance().isAdFreeUser())
      return false;
    long days = UiHelper.getInstallDays(MyApplication.getInstance());
    if (days < 10) {
      return false;
    }
    if (StatePrefs.getInstance().getNocdwab() > 2 && RemoteConfig.getInstance().isAdbn2())
      return true;
    return false;
  }

  /**
   * Returns without showing anything if this manager's last fragment is still added, if
   * GdprConsentFragment reports a dialog showing, or if the current activity is null or not a
   * FragmentActivity.
   */
  private void showConsentDialog(boolean isUpdated) {
    if (consentDialog != null &&
        consentDialog.get() != null &&
        consentDialog.get().isAdded()) {
      return;
    }

    if (GdprConsentFragment.isDialogShowing())
      return;

    Activity activity = MyApplication.getCurrentActivity();
    if(!(activity instanceof FragmentActivity))
      return;

    FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
    consentDialog = new WeakReference<GdprConsentFragment>(GdprConsentFragment.newInstance(isUpdated));
    consentDialog.get().show(fragmentManager, "gd_frag");
  }

  /**
   * Acts only when a status exists, AdRegistration is initialized and the location is
   * EEA-or-unknown. It then maps PERSONALIZED to EXPLICIT_YES, NON_PERSONALIZED to EXPLICIT_NO and
   * anything else to UNKNOWN.
   */
  private void syncAdRegistration(ConsentStatus consentStatus) {
    if (consentStatus == null)
      return;
    if (AdRegistration.isInitialized() == false)
      return;
    if (org.apache.commons.lang3.BooleanUtils.isTrue(hasPersonalizedConsent)) {
      AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP);
      if (consentStatus == ConsentStatus.PERSONALIZED) {
        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
      } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
      } else {
        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.UNKNOWN);
      }
    }
  }

  /**
   * Returns the cached value at once. While the cache is null, each call starts a new background
   * lookup, so early calls return false until one finishes.
   */
  private static boolean isAdvertisingIdLimited() {
    if (limitAdTracking == null) {
      new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
          AdvertisingIdClient.Info idInfo = null;
          String advertId = null;
          try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getInstance());
              if (idInfo.isLimitAdTrackingEnabled()) {
                limitAdTracking = Boolean.TRUE;
              } else {
                limitAdTracking = Boolean.FALSE;
              }
          } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
          } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // If the first lookup threw, idInfo is null and this throws, which the catch absorbs;
          // the returned id is not used by onPostExecute.
          try {
            advertId = idInfo.getId();
          } catch (Exception e) {
            e.printStackTrace();
          }
          return advertId;
        }

        @Override
        protected void onPostExecute(String advertId) {
        }
      }.execute();
    }
    return org.apache.commons.lang3.BooleanUtils.isTrue(limitAdTracking);
  }

  /**
   * True only for an EEA-or-unknown location whose stored status is NON_PERSONALIZED.
   */
  private boolean isNonPersonalizedConsent() {
    return org.apache.commons.lang3.BooleanUtils.isTrue(hasPersonalizedConsent) && AdManager.getInstance().getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
  }

  /**
   * Returns true without a lookup when the location is known to be outside the EEA or a known
   * status is already stored. Otherwise it starts a consent info update; success is an array so
   * the listener can write into it, and the method returns whatever it holds when
   * requestConsentInfoUpdate returns.
   */
  public boolean requestConsentUpdate(Context ctx) {
    prepareContext(ctx);
    // Runs before the null check and works on the application instance rather than ctx.
    AdNetworkRegistry.getInstance().resetConsent();
    if (ctx == null) {
      return false;
    }

    if (org.apache.commons.lang3.BooleanUtils.isFalse(hasPersonalizedConsent)) {
      return true;
    }

    if (getConsentStatus() != null && getConsentStatus() != ConsentStatus.UNKNOWN) {
      return true;
    }

    ConsentInformation consentInformation = ConsentInformation.getInstance(ctx);
    if (consentInformation == null) {
      return false;
    }

    final boolean[] success = new boolean[]{false};
    String[] publisherIds = {Base64Decoder.getApiEndpoint()};
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        // With null, loadAdblockPlaceholder looks up the placeholder in the current activity
        // itself.
        loadAdblockPlaceholder(null);
      }

      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        hasPersonalizedConsent = consentInformation.isRequestLocationInEeaOrUnknown();
        applyConsentStatus(consentStatus);

        // An UNKNOWN status in the EEA opens the dialog at most when the day count has moved past
        // getLdoa, e.g. day 19001 against a stored 19000 asks, the same day does not; nothing here
        // writes getLdoa.
        if (consentStatus == ConsentStatus.UNKNOWN) {
          if (hasPersonalizedConsent) {
            long daysSinceEpoch = TimeUtils.daysSinceEpoch();
            long daysSinceLastAsk = daysSinceEpoch - EphemeralPrefs.getInstance().getLdoa();
            if (daysSinceLastAsk > 0) {
              requestConsentDialog(false, true);
            }
          } else {
            success[0] = true;
          }
        } else {
          success[0] = true;
        }
      }
    });

    return success[0];
  }

  public void setConsentStatus(ConsentStatus consentStatus) {
    this.consentStatus = consentStatus;
  }

  /**
   * Same gate as isEligibleForAdblockCheck, except that the remote flag is isSslabm.
   */
  public boolean shouldShowAdblockMessage() {
    if (StatePrefs.getInstance().isAdFreeUser())
      return false;
    long days = UiHelper.getInstallDays(MyApplication.getInstance());
    if (days < 10) {
      return false;
    }
    if (StatePrefs.getInstance().getNocdwab() > 2 && RemoteConfig.getInstance().isSslabm())
      return true;

    return false;
  }

  /**
   * Null (no successful lookup yet) gives true, outside the EEA gives false, and EEA-or-unknown
   * gives true unless the status is PERSONALIZED.
   */
  public boolean needsNonPersonalizedAds() {
    if(hasPersonalizedConsent == null) {
      return true;
    } else {
      if (hasPersonalizedConsent) {
        return getConsentStatus() != ConsentStatus.PERSONALIZED;
      } else {
        return false;
      }
    }
  }

  private ConsentStatus getConsentStatus() {
    synchronized (this) {
      return consentStatus;
    }
  }

  /**
   * The positive button appears when consent is non-personalized and reopens the consent dialog.
   * The negative button appears when ad tracking is limited. The suffix text and manual dismissal
   * are added only when both hold. Because the tracking lookup may still be pending, a first call
   * can treat tracking as not limited.
   */
  public void showPersonalizationTutorial() {
    Activity activity = MyApplication.getCurrentActivity();
    if (activity == null)
      return;

    String message = AppUtils.getString2(R.string.ads_personalisation_tutorial_base_message);
    boolean limitAdTracking = isAdvertisingIdLimited();
    boolean nonPersonalizedConsent = AdManager.getInstance().isNonPersonalizedConsent();

    if (limitAdTracking && nonPersonalizedConsent) {
      message += "\n\n" + AppUtils.getString2(R.string.ads_personalisation_tutorial_suffix_message);
    }

    MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity)
        .content(message)
        .neutralText(R.string.close)
        .cancelable(false);

    if (nonPersonalizedConsent && limitAdTracking) {
      // With autoDismiss off, the positive and negative clicks leave the dialog open, so the
      // neutral callback has to dismiss it explicitly.
      builder.autoDismiss(false)
          .onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              UiHelper.dismissDialog(dialog);
            }
          });

    }

    if (nonPersonalizedConsent) {
      builder.positiveText(R.string.enable_ads_personlisation_at_app_level)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              getInstance().requestConsentDialog(false, false);
            }
          });
    }

    if (limitAdTracking) {
      builder.negativeText(R.string.enable_ads_personlisation_at_system_level)
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              // Starts the ADS_PRIVACY settings action; any failure, such as no activity handling
              // it, is swallowed.
              try {
                Intent i = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                dialog.getContext().startActivity(i);
              } catch (Throwable tr) {
                // ignore
              }
            }
          });
    }

    MaterialDialog dialog = builder.build();
    UiHelper.showFullscreenDialog(dialog);
  }

  /**
   * With lookupConsent, the consent info is refreshed first and the dialog opens only for an
   * EEA-or-unknown location, and a failed refresh shows nothing. Without it, the dialog opens
   * directly; in both cases showConsentForm is passed as isUpdated.
   */
  public void requestConsentDialog(boolean lookupConsent, final boolean showConsentForm) {
    if (lookupConsent) {
      prepareContext(MyApplication.getInstance());
      final ConsentInformation consentInformation = ConsentInformation.getInstance(MyApplication.getInstance());
      if (consentInformation == null) {
        return;
      }
      String[] publisherIds = {Base64Decoder.getApiEndpoint()};
      consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
        @Override
        public void onFailedToUpdateConsentInfo(String errorDescription) {
        }

        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
          hasPersonalizedConsent = consentInformation.isRequestLocationInEeaOrUnknown();
          applyConsentStatus(consentStatus);

          if (hasPersonalizedConsent) {
            showConsentDialog(showConsentForm);
          }
        }
      });
    } else {
      showConsentDialog(showConsentForm);
    }
  }

  /**
   * Pushes the stored status again, which matters when AdRegistration initializes after the
   * consent lookup, since syncAdRegistration skips an uninitialized one.
   */
  public void refreshAdRegistration() {
    if (org.apache.commons.lang3.BooleanUtils.isTrue(hasPersonalizedConsent) ) {
      if (getConsentStatus() != null) {
        syncAdRegistration(getConsentStatus());
      }
    }
  }

  private void prepareContext(Context context) {
  }

  /**
   * Keeps a weak reference only to submissions that SubmissionFilter would hide and that are not
   * NSFW.
   */
  public void rememberSubmission(Submission submission) {
    if(SubmissionFilter.shouldHide(submission) && !SubmissionFilter.isNsfwSubmission(submission)) {
      this.lastSubmission = new WeakReference<Submission>(submission);
    }
  }

  public void optIntoPersonalizedAds() {
    // Resetting getNocdwab to 0 closes both adblock gates, which need a value above 2, until
    // updateSessionCounters raises it again.
    StatePrefs.getInstance().setNocdwab(0);
    recordSessionConsent(true);

  }

  /**
   * Does nothing offline. Once the SDK reports success, it updates the daily counters, may show
   * the personalization prompt, then styles the given view (or the first AdPlaceHolderView under
   * the current activity's content) on that view's thread via post. Exceptions from registration
   * and from the prompt are swallowed.
   */
  public void loadAdblockPlaceholder(AdPlaceHolderView placeholder) {
    if (ConnectivityHelper.isOnline(false)) {
      try {
        AdsSdkManager.getInstance().addReadyListener(new AdsSdkManager.ReadyListener() {
          @Override
          public void onReady(boolean success, Boolean usingAmazon) {
            adsLoaded = success;
            if (success) {
              updateSessionCounters();

              if (isEligibleForAdblockCheck()) {
                try {
                  AdsSdkManager.getInstance().showPersonalizationPrompt();
                } catch (Throwable tr) {
                }
              }

              AdPlaceHolderView view = placeholder;
              if (view == null) {
                Activity ctx = MyApplication.getCurrentActivity();
                if (ctx != null) {
                  view = (AdPlaceHolderView) ViewUtils.findChildOfType((ViewGroup) ctx.findViewById(android.R.id.content), AdPlaceHolderView.class);
                }
              }


              if (view != null) {
                final AdPlaceHolderView target = view;
                target.post(new Runnable() {
                  @Override
                  public void run() {
                    target.setBackgroundColor(ThemeCache.getThemeForView(target).getCanvasColor());
                    target.setTextColor(ThemeCache.getThemeForView(target).getMainTextColor());
                    target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    boolean isAdbnVisible = shouldShowAdblockMessage();
                    if (isAdbnVisible) {
                      // Clears the runnable pending on the view under adblockMessagesRunnable
                      // before the text is replaced.
                      KeepScreenOnManager.clearPendingRunnable(target, R.id.adblockMessagesRunnable);

                      int repeat = getAdblockMessageLines();

                      // Caps the view at a third of the screen height; the scrolling movement
                      // method lets the longer text scroll inside it.
                      target.setMaxHeight(DisplayUtils.getScreenHeight() / 3);
                      target.setText(buildAdblockMessage(repeat));

                      target.setMovementMethod(new ScrollingMovementMethod());
                    } else {
                      List<String> mlcahfh = RemoteConfig.getInstance().getAbmlcahfhList();
                      PlaceholderMessages.bind(target, mlcahfh);
                    }
                  }
                });
              }
            }
          }
        });
      } catch (Throwable er) {
      }
    }
  }

  /**
   * Starts at 4 and, when isSkifsoam2 is on, adds the install days beyond 15, then clamps to
   * 4..12. Example: 20 days gives 9, and 30 days gives 19, clamped to 12.
   */
  private int getAdblockMessageLines() {
    int repeat = 4;
    if (RemoteConfig.getInstance().isSkifsoam2()) {
      long offset = UiHelper.getInstallDays(MyApplication.getInstance());
      offset = offset - 15;
      if (offset > 0) {
        repeat = (int) (repeat + offset);
      }
    }
    repeat = Math.min(Math.max(repeat, 4), 12);
    return repeat;
  }

  /**
   * Only the prefix is wrapped, so it grows by one size step per level while the suffix keeps
   * normal size once the HTML is parsed.
   */
  public CharSequence buildAdblockMessage(int repeat) {
    String bigMsg = AppUtils.getString2(R.string.placeholder_adblock_prefix);
    bigMsg = wrapTagRepeatedly(bigMsg, "big", repeat);
    String msg = AppUtils.getString2(R.string.placeholder_adblock_message_suffix);
    msg = bigMsg + msg;
    CharSequence seq = Html.fromHtml(msg);
    return seq;
  }

  /**
   * Each pass wraps the whole previous result, e.g. "x" with 2 gives "<big><big>x</big></big>";
   * null input or a repeat of 0 or less is returned unchanged.
   */
  private String wrapTagRepeatedly(String s, String tagName, int repeat) {
    if (s == null)
      return s;

    if (repeat <= 0)
      return s;

    for (int i = 0; i < repeat; i++) {
      String startTag = "<" + tagName + ">";
      String endTag = "</" + tagName + ">";
      s = startTag + s + endTag;
    }
    return s;
  }

  public AdRequest buildAdRequest() {
    AdRequest.Builder adRequestBuilder =  buildAdRequestBuilder();
    if (adRequestBuilder != null) {
      AdRequest adRequest = adRequestBuilder.build();
      return adRequest;
    } else {
      return null;
    }
  }

  /**
   * Calls initAdsSdk on every call and returns null when getAdsReady is true. Otherwise it adds
   * the npa "1" AdMob extra when non-personalized ads are needed, sets the AppLovin consent flag
   * to match, and asks AppLovin for muted audio.
   */
  public AdRequest.Builder buildAdRequestBuilder() {
    MyApplication.getInstance().initAdsSdk();
    if (MyApplication.getInstance().getAdsReady()) {
      return null;
    }

    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    Bundle extras = new Bundle();
    if (needsNonPersonalizedAds()) {
      logDebug("8765 non personalized ads");
      extras.putString("npa", "1");
      AppLovinPrivacySettings.setHasUserConsent(false, MyApplication.getInstance());
    } else {
      logDebug("8765 personalized ads");
      AppLovinPrivacySettings.setHasUserConsent(true, MyApplication.getInstance());
    }

    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

    adRequestBuilder.addNetworkExtrasBundle(ApplovinAdapter.class, new AppLovinExtras.Builder().setMuteAudio(true).build());

    return adRequestBuilder;
  }

  /**
   * getLabd holds the last day seen. Any change of day adds one to getNodwab, while only a later
   * day adds one to getNocdwab. Example: stored 100 and today 102 adds 1 to each; today 99 adds
   * only to getNodwab and stores 99.
   */
  private void updateSessionCounters() {
    long currentDays = TimeUtils.daysSinceEpoch();
    long labd = StatePrefs.getInstance().getLabd();
    if (currentDays != labd) {
      StatePrefs.getInstance().setNodwab(StatePrefs.getInstance().getNodwab() + 1);
    }
    if (currentDays > labd) {
      int incremented = StatePrefs.getInstance().getNocdwab() + 1;
      StatePrefs.getInstance().setNocdwab(incremented);
    }
    StatePrefs.getInstance().setLabd(currentDays);
  }

  /**
   * The blank check runs on every call, so a blank remote value gives null even when a decoded id
   * is cached; otherwise the first decoding is kept even if the remote value changes.
   */
  public String getAdUnitId() {
    String val = RemoteConfig.getInstance().getAmjsebsf();
    if (org.apache.commons.lang3.StringUtils.isBlank(val)) {
      return null;
    }

    if (adUnitId == null) {
      adUnitId = Base64Decoder.decodeBase64(val);
    }

    return adUnitId;
  }

  /**
   * The same two conditions that add buttons in showPersonalizationTutorial.
   */
  public boolean shouldShowPersonalizationPrompt() {
    return isAdvertisingIdLimited() || isNonPersonalizedConsent();
  }

  public void notifyAdLoaded() {
    adsLoaded = true;
  }

  public boolean isAdLoaded() {
    return adsLoaded;
  }
}
