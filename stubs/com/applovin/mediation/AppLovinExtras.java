// Stand-in for the AppLovin AdMob mediation adapter's AppLovinExtras.
package com.applovin.mediation;

import android.os.Bundle;

/**
 * The extras bundle an ad request passes to the adapter.
 */
public class AppLovinExtras {

    public static class Builder {
        private boolean muteAudio;

        public Builder setMuteAudio(boolean muteAudio) {
            this.muteAudio = muteAudio;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("mute_audio", muteAudio);
            return extras;
        }
    }
}
