package app.ads3;

import android.os.AsyncTask;

import com.google.android.gms.ads.nativead.NativeAd;

import app.nativead.NativeAdManager;
import app.util5.ThreadHelper;

/**
 * Destroys a native ad after an 8-second delay on ThreadHelper.serialExecutor, and only if by then
 * neither NativeAdManager nor NativeAdCache holds it. This way an ad that was reused in the
 * meantime is kept alive. The final check and destroy run in onPostExecute.
 */
public class NativeAdDestroyer {
  private static NativeAdDestroyer instance = new NativeAdDestroyer();

  private NativeAdDestroyer() {
  }

  public static NativeAdDestroyer getInstance() {
    return instance;
  }

  public void destroyAfterDelay(NativeAd ad) {
    if (ad == null)
      return;
    new DestroyTask(ad).executeOnExecutor(ThreadHelper.serialExecutor);
  }

  private static class DestroyTask extends AsyncTask<Void,Void,Void>{
    NativeAd ad;

    public DestroyTask(NativeAd ad) {
      this.ad = ad;
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        // An interrupted sleep is ignored, and the ownership checks still run afterwards.
        Thread.sleep(1000 * 8);
      } catch (Throwable tr) {
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      if (ad != null) {
        if (NativeAdManager.getInstance().containsAd(ad) == false) {
          if (NativeAdCache.getInstance().containsAd(ad) == false) {
            ad.destroy();
          }
        }
      }
    }
  }
}
