// Stand-in for Amazon Publisher Services' DTBLoadException.
package com.amazon.device.ads;

public class DTBLoadException extends Exception {

    public DTBLoadException(String message) {
        super(message);
    }
}
