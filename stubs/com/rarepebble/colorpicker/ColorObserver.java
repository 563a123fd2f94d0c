// Stand-in for the rarepebble colour picker's observer: told each time the picked colour changes.
package com.rarepebble.colorpicker;

public interface ColorObserver {
    void updateColor(ObservableColor observableColor);
}
