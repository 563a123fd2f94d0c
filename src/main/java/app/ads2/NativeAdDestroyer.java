package app.ads2;

import android.os.AsyncTask;

import com.google.android.gms.ads.nativead.NativeAd;

import app.util5.ThreadHelper;
import app.nativead.NativeAdCache;

/**
 * Destroys native ads after a delay, unless they are still cached or registered by then.
 */
public class NativeAdDestroyer {

    private static NativeAdDestroyer INSTANCE = new NativeAdDestroyer();

    private NativeAdDestroyer() {

    }

    public static NativeAdDestroyer getInstance() {
        return INSTANCE;
    }

    /**
     * Null is ignored. Each ad gets its own delayed task on ThreadHelper.serialExecutor.
     */
    public  void destroy(NativeAd nativeAd) {
        if(nativeAd == null){
            return;
        }
        NativeAdDestroyer.DestroyDelayTask task = new NativeAdDestroyer.DestroyDelayTask(nativeAd);
        task.executeOnExecutor(ThreadHelper.serialExecutor, new Void[0]);
    }

    private  static  class DestroyDelayTask extends AsyncTask<Void,Void,Void> {

        NativeAd nativeAd;

        public DestroyDelayTask(NativeAd nativeAd){
            this.nativeAd = nativeAd;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //wait 8 seconds, then destroy
            try {
                // An interrupted or failed sleep ends the wait early, and the destroy check still
                // follows.
                Thread.sleep(8000);
            } catch (Throwable e) {
                //no-op
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the delay. The ad is destroyed only if it is neither
            // cached nor registered at that moment; otherwise it is left alone.
            if (nativeAd != null &&
                    !NativeAdCache.getInstance().contains(nativeAd) &&
                    !app.ads3.NativeAdCache.getInstance().containsAd(nativeAd)
                    ) {
                nativeAd.destroy();
            }
        }
    }
}
