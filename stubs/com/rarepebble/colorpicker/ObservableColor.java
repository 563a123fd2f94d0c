// Stand-in for the rarepebble colour picker's colour model: hue, saturation, value and alpha, with observers told of each change.
package com.rarepebble.colorpicker;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ObservableColor {
    private final float[] hsv = new float[3];
    private int alpha = 0xFF;
    private final List<ColorObserver> observers = new ArrayList<>();

    ObservableColor(int color) {
        set(color);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    float hue() {
        return hsv[0];
    }

    float saturation() {
        return hsv[1];
    }

    float value() {
        return hsv[2];
    }

    int alpha() {
        return alpha;
    }

    void set(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        notifyObservers();
    }

    void setHue(float hue) {
        hsv[0] = Math.max(0f, Math.min(360f, hue));
        notifyObservers();
    }

    void setSaturationValue(float saturation, float value) {
        hsv[1] = Math.max(0f, Math.min(1f, saturation));
        hsv[2] = Math.max(0f, Math.min(1f, value));
        notifyObservers();
    }

    void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(0xFF, alpha));
        notifyObservers();
    }

    void addObserver(ColorObserver observer) {
        observers.add(observer);
    }

    /**
     * Every observer is told of each change here. The library's colour model takes the sender of a
     * change and skips that observer.
     */
    private void notifyObservers() {
        for (ColorObserver observer : observers) {
            observer.updateColor(this);
        }
    }
}
