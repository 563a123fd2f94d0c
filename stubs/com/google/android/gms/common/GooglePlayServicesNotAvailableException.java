// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Takes a message here; the library's constructor takes an int error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
