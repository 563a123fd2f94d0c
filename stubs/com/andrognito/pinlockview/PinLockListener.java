// Stand-in for PinLockView's listener: told of each change to the entered pin, of a complete pin, and of an emptied pin.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChanged(int pinLength, String intermediatePin);
}
