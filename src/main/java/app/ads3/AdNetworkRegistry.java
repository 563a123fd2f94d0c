/*
 * Singleton holding the ad networks shown to the user, each with a display name, a privacy-policy
 * string and a consent-required flag. The constructor builds the full list from string resources
 * and then derives the visible list, so both stay fixed for the life of the process. resetConsent
 * uses two ConsentPrefs flags to set the Google consent status back to UNKNOWN at most once per
 * key.
 */
package app.ads3;

import java.util.ArrayList;
import java.util.List;

import app.consent.ConsentPrefs;
import app.util5.AppUtils;

import org.apache.commons.lang3.StringUtils;

import o.o.joey.MyApplication;
import o.o.joey.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class AdNetworkRegistry {
  private static AdNetworkRegistry instance = new AdNetworkRegistry();
  /**
   * Every entry added by populateNetworks has consentRequired set to true.
   */
  List<AdNetworkEntry> networks;
  /**
   * getVisibleNetworks hands out this list itself, so a caller that changes it changes what every
   * later caller sees.
   */
  List<AdNetworkEntry> visibleNetworks;

  private AdNetworkRegistry() {
    populateNetworks();
    filterNetworks();
  }

  public static AdNetworkRegistry getInstance() {
    return instance;
  }

  private void populateNetworks() {
    // The order of the adds is the order the entries keep in both lists.
    networks = new ArrayList<>();
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_admob_name),
        AppUtils.getString2(R.string.ad_network_admob_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_amazon_ads_name),
        AppUtils.getString2(R.string.ad_network_amazon_ads_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_applovin_name),
        AppUtils.getString2(R.string.ad_network_applovin_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_facebook_name),
        AppUtils.getString2(R.string.ad_network_facebook_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_unity_name),
        AppUtils.getString2(R.string.ad_network_unity_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_mopub_name),
        AppUtils.getString2(R.string.ad_network_mopub_privacy_policy), true));
    networks.add(new AdNetworkEntry(AppUtils.getString2(R.string.ad_network_ironsrc_name),
        AppUtils.getString2(R.string.network_ironsrc_privacy_policy), true));
  }

  /**
   * Entries named "mopub", in any case, are left out. The rest keep their order.
   */
  private void filterNetworks() {
    visibleNetworks = new ArrayList<>();
    for(AdNetworkEntry entry : networks) {
      if (StringUtils.equalsIgnoreCase(entry.getName(), "mopub"))
        continue;

      visibleNetworks.add(entry);
    }
  }

  public List<AdNetworkEntry> getVisibleNetworks() {
    return visibleNetworks;
  }

  /**
   * For each of the lang key and the list key, a flag not yet written is written and the consent
   * status is reset to UNKNOWN. Later calls with the same keys do nothing, so the reset repeats
   * only when ConsentPrefs returns a key whose flag is unwritten.
   */
  public void resetConsent() {
    if (ConsentPrefs.getInstance().readFlag(ConsentPrefs.getInstance().getLangKey()) == false) {
      ConsentPrefs.getInstance().writeFlag(ConsentPrefs.getInstance().getLangKey(), true);
      ConsentInformation.getInstance(MyApplication.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
    }
    if (ConsentPrefs.getInstance().readFlag(ConsentPrefs.getInstance().getListKey()) == false) {
      ConsentPrefs.getInstance().writeFlag(ConsentPrefs.getInstance().getListKey(), true);
      ConsentInformation.getInstance(MyApplication.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
    }
  }

  public static class AdNetworkEntry {
    String name;
    String privacyPolicyUrl;
    boolean consentRequired;

    public AdNetworkEntry(String name, String privacyPolicyUrl, boolean consentRequired) {
      this.name = name;
      this.privacyPolicyUrl = privacyPolicyUrl;
      this.consentRequired = consentRequired;
    }

    public String getName() {
      return name;
    }

    public String getPrivacyPolicyUrl() {
      return privacyPolicyUrl;
    }

    public boolean isConsentRequired() {
      return consentRequired;
    }
  }
}
