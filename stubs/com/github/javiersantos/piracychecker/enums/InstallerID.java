// Stand-in for PiracyChecker's InstallerID: the stores an app may be installed from.
package com.github.javiersantos.piracychecker.enums;

public enum InstallerID {
    GOOGLE_PLAY,
    AMAZON_APP_STORE,
    GALAXY_APPS
}
