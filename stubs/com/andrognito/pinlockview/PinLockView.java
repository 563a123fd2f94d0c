// Stand-in for PinLockView: a number pad that builds a pin digit by digit and reports it through its listener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinLockView extends LinearLayout {
    /**
     * Fixed here, whereas the library's view takes its pin length from an XML attribute or
     * setPinLength, with 4 as its default.
     */
    private static final int PIN_LENGTH = 4;
    private static final String DELETE = "\u232B";

    private final List<Button> keys = new ArrayList<>();
    private final StringBuilder pin = new StringBuilder();
    private PinLockListener listener;
    private IndicatorDots indicatorDots;
    private int textColor = Color.BLACK;

    public PinLockView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes for the keypad, such as text size, button size and delete button
     * drawable, are ignored in this stub, whereas the library's view reads them.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        List<String> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        digits.add("");
        digits.add("0");
        digits.add(DELETE);
        buildKeys(digits);
    }

    private void buildKeys(List<String> labels) {
        removeAllViews();
        keys.clear();
        LinearLayout row = null;
        for (int i = 0; i < labels.size(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String label = labels.get(i);
            Button key = new Button(getContext());
            key.setText(label);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            key.setTextColor(textColor);
            key.setBackgroundColor(Color.TRANSPARENT);
            key.setVisibility(label.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DELETE.equals(label)) {
                        deleteDigit();
                    } else {
                        addDigit(label);
                    }
                }
            });
            if (DELETE.equals(label)) {
                key.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pin.setLength(0);
                        pinChanged();
                        return true;
                    }
                });
            }
            keys.add(key);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void addDigit(String digit) {
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        pin.append(digit);
        pinChanged();
    }

    private void deleteDigit() {
        if (pin.length() == 0) {
            return;
        }
        pin.setLength(pin.length() - 1);
        pinChanged();
    }

    private void pinChanged() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin.toString());
        } else {
            listener.onPinChanged(pin.length(), pin.toString());
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        if (indicatorDots != null) {
            indicatorDots.setDotColor(textColor);
            indicatorDots.setPinLength(PIN_LENGTH);
            indicatorDots.updateDots(pin.length());
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        for (Button key : keys) {
            key.setTextColor(color);
        }
        if (indicatorDots != null) {
            indicatorDots.setDotColor(color);
        }
    }

    /**
     * Puts the digits in a random order on the pad, so the keys pressed do not give the pin away.
     */
    public void enableLayoutShuffling() {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        Collections.shuffle(digits);
        digits.add(9, "");
        digits.add(DELETE);
        buildKeys(digits);
    }
}
