// Stand-in for Amazon Publisher Services' DtbCommonUtils.
package com.amazon.device.ads;

public class DtbCommonUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
