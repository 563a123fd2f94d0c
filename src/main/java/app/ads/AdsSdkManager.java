package app.ads;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import app.ads3.AdManager;

import o.o.joey.MyApplication;

/**
 * Starts the ads SDK once and tells each listener when it is ready. A listener added after the
 * start has completed is told at once. Used from the main thread.
 */
public class AdsSdkManager {

    public interface ReadyListener {
        void onReady(boolean ready, Boolean usingFallback);
    }

    private static final AdsSdkManager instance = new AdsSdkManager();
    private final List<ReadyListener> pending = new ArrayList<>();
    private boolean starting;
    private boolean ready;

    public static AdsSdkManager getInstance() {
        return instance;
    }

    public void addReadyListener(ReadyListener listener) {
        if (ready) {
            listener.onReady(true, Boolean.FALSE);
            return;
        }
        pending.add(listener);
        if (starting) {
            return;
        }
        starting = true;
        MobileAds.initialize(MyApplication.getInstance(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                starting = false;
                ready = true;
                List<ReadyListener> listeners = new ArrayList<>(pending);
                pending.clear();
                for (ReadyListener l : listeners) {
                    l.onReady(true, Boolean.FALSE);
                }
            }
        });
    }

    /**
     * Explains ad personalisation to the user.
     */
    public void showPersonalizationPrompt() {
        AdManager.getInstance().showPersonalizationTutorial();
    }
}
