// Stand-in for PiracyChecker's PiracyCheckerError: why a check refused the app.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED,
    INVALID_INSTALLER_ID,
    USING_APP_IN_EMULATOR,
    PIRATE_APP_INSTALLED
}
