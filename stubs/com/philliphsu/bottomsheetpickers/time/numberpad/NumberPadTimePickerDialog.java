// Stand-in for BottomSheetPickers' number-pad time picker: the time is typed on a number pad, then confirmed.
package com.philliphsu.bottomsheetpickers.time.numberpad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

public class NumberPadTimePickerDialog extends BottomSheetTimePickerDialog {
    private static final String DELETE = "\u232B";

    private final StringBuilder input = new StringBuilder();
    private boolean is24HourMode;
    private int accentColor = 0xFF009688;
    private int headerColor = 0xFF009688;
    private int backgroundColor = Color.WHITE;
    private int headerTextColor = Color.WHITE;
    private boolean themeDark;
    private TextView timeView;
    private Button okButton;
    private Boolean pm;

    public static class Builder {
        private final NumberPadTimePickerDialog dialog = new NumberPadTimePickerDialog();

        public Builder(OnTimeSetListener listener, boolean is24HourMode) {
            dialog.setOnTimeSetListener(listener);
            dialog.is24HourMode = is24HourMode;
        }

        public Builder setAccentColor(int color) {
            dialog.accentColor = color;
            return this;
        }

        public Builder setHeaderColor(int color) {
            dialog.headerColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            dialog.backgroundColor = color;
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            dialog.headerTextColor = color;
            return this;
        }

        public Builder setThemeDark(boolean dark) {
            dialog.themeDark = dark;
            return this;
        }

        public NumberPadTimePickerDialog build() {
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setBackgroundColor(headerColor);
        header.setGravity(Gravity.CENTER_VERTICAL);
        timeView = new TextView(inflater.getContext());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        timeView.setTextColor(headerTextColor);
        timeView.setGravity(Gravity.CENTER);
        header.addView(timeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(makeKey(inflater.getContext(), DELETE, headerTextColor), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
                is24HourMode ? ":00" : "AM", "0", is24HourMode ? ":30" : "PM"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(inflater.getContext());
                root.addView(row);
            }
            int color = i == 9 || i == 11 ? accentColor : themeDark ? Color.WHITE : Color.BLACK;
            row.addView(makeKey(inflater.getContext(), keys[i], color), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        okButton = new Button(inflater.getContext());
        okButton.setText(android.R.string.ok);
        okButton.setTextColor(accentColor);
        okButton.setBackgroundColor(Color.TRANSPARENT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] time = parse(input.toString());
                if (time != null) {
                    onTimeSet(root, time[0], time[1]);
                }
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        update();
        return root;
    }

    private Button makeKey(Context context, final String label, int textColor) {
        Button key = new Button(context);
        key.setText(label);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        key.setTextColor(textColor);
        key.setBackgroundColor(Color.TRANSPARENT);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(label);
            }
        });
        return key;
    }

    private void onKey(String label) {
        if (DELETE.equals(label)) {
            if (pm != null) {
                pm = null;
            } else if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
        } else if (pm == null && label.length() == 1) {
            if (isPrefix(input + label)) {
                input.append(label);
            }
        } else if (pm == null) {
            String minutes = label.equals(":30") ? "30" : "00";
            String completed = input.length() <= 2 ? input + minutes : input.toString();
            if (input.length() > 0 && isPrefix(completed) && completed.length() >= 3) {
                input.setLength(0);
                input.append(completed);
                if (!is24HourMode) {
                    pm = label.equals("PM");
                }
            }
        }
        update();
    }

    /**
     * The typed digits read as the hour followed by two minute digits, as in 930 or 2145.
     */
    private boolean isPrefix(String digits) {
        for (int hour = is24HourMode ? 0 : 1; hour <= (is24HourMode ? 23 : 12); hour++) {
            for (int minute = 0; minute < 60; minute++) {
                String time = hour + (minute < 10 ? "0" : "") + minute;
                if (time.startsWith(digits) || (is24HourMode && ("0" + time).startsWith(digits))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] parse(String digits) {
        if (digits.length() < 3 || (!is24HourMode && pm == null)) {
            return null;
        }
        int hour = Integer.parseInt(digits.substring(0, digits.length() - 2));
        int minute = Integer.parseInt(digits.substring(digits.length() - 2));
        if (minute > 59 || (is24HourMode ? hour > 23 : hour < 1 || hour > 12)) {
            return null;
        }
        if (!is24HourMode) {
            hour = hour % 12 + (pm ? 12 : 0);
        }
        return new int[]{hour, minute};
    }

    private void update() {
        String digits = input.toString();
        String text = digits.length() > 2 ? digits.substring(0, digits.length() - 2) + ":" + digits.substring(digits.length() - 2) : digits;
        if (pm != null) {
            text += pm ? " PM" : " AM";
        }
        timeView.setText(text.isEmpty() ? "--:--" : text);
        okButton.setEnabled(parse(digits) != null);
    }
}
