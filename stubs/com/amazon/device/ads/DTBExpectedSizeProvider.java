// Stand-in for Amazon Publisher Services' DTBExpectedSizeProvider.
package com.amazon.device.ads;

public interface DTBExpectedSizeProvider {

    void setExpectedWidth(int px);

    void setExpectedHeight(int px);

    int getExpectedWidth();

    int getExpectedHeight();
}
