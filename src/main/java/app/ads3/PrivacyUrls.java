package app.ads3;

import app.codec.KeyDecryptor;
import app.util5.RemoteConfig;

/**
 * Singleton returning three ad unit ids, each decrypted by KeyDecryptor from its own remote-config
 * value on every call with no caching, so a changed remote value takes effect at once.
 */
public class PrivacyUrls {
  private static PrivacyUrls instance = new PrivacyUrls();

  private PrivacyUrls() {

  }

  public static PrivacyUrls getInstance() {
    return instance;
  }

  public String getPrimaryAdUnitId() {
    String str = KeyDecryptor.decrypt(RemoteConfig.getInstance().getNaman2());
    return str;
  }

  public String getSecondaryAdUnitId() {
    String str = KeyDecryptor.decrypt(RemoteConfig.getInstance().getNamnf());
    return str;
  }

  public String getTertiaryAdUnitId() {
    String str = KeyDecryptor.decrypt(RemoteConfig.getInstance().getRewam());
    return str;
  }
}
