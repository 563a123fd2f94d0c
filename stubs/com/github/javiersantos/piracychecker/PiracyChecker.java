// Stand-in for PiracyChecker.
package com.github.javiersantos.piracychecker;

import android.content.Context;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

/**
 * There is no licence server here, so every check refuses the app as not licensed.
 */
public class PiracyChecker {
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
    }

    /**
     * The unauthorized apps check and the installer ids are ignored; start never looks at them
     * before refusing.
     */
    public PiracyChecker enableUnauthorizedAppsCheck() {
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID... installerIds) {
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        if (callback != null) {
            callback.dontAllow(PiracyCheckerError.NOT_LICENSED, null);
        }
    }
}
