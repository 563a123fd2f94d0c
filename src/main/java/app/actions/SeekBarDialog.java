/*
 * Lets the user pick an integer between the callback's min and max, either in caller-supplied
 * views or in its own inflated layout shown in a PopupWindow. render reads everything from
 * callbacks, so setCallbacks (or show) must come before it. Seek bar positions are offsets from
 * min, so progress 0 stands for min and selectedValue holds the real value. The title, the buttons
 * and the popup are wired only when this class inflated its own layout.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import app.ui3.ClickListener;

import app.util5.ResourceUtils;

import styling.ViewStyler;

import org.apache.commons.lang3.StringUtils;

public class SeekBarDialog {
    SeekBar seekBar;
    TextView progressView;
    TextView titleView;
    TextView infoView;
    Button negativeButton;
    Button positiveButton;
    boolean newlyCreated;
    PopupWindow popup;
    SeekBarDialogCallbacks callbacks;
    /**
     * Null until the callbacks supply a selection or the user moves the bar; the positive button
     * ignores clicks while it is null.
     */
    Integer selectedValue = null;

    /**
     * Only min and the displayed value affect the result; for example, min 10 and value 25 give
     * offset 15.
     */
    public static int toOffset(int min, int max, int displayedValue) {
        return displayedValue - min;
    }

    /**
     * popup is null when caller views were used or no BaseActivity was found. Any Throwable is
     * ignored, so a button click never fails here.
     */
    private void dismissPopup() {
        try {
            popup.dismiss();
        } catch (Throwable error) {
        }
    }

    public void render() {
        if (callbacks == null) {
            return;
        }

        View rootView = null;
        if (callbacks.getContext() == null) {
            return;
        }

        // only inflate our own layout when no views were supplied
        if (seekBar == null && progressView == null && infoView == null) {
            newlyCreated = true;
            rootView = LayoutInflater.from(callbacks.getContext()).inflate(R.layout.seek_bar_layout_seek_bar_guy, null);
        }

        if (rootView != null) {
            seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
            progressView = (TextView) rootView.findViewById(R.id.seekBarProgressTextView);
            infoView = (TextView) rootView.findViewById(R.id.seekBarInfoTextView);
            titleView = (TextView) rootView.findViewById(R.id.titleTextView);
            negativeButton = (Button) rootView.findViewById(R.id.negative_button);
            positiveButton = (Button) rootView.findViewById(R.id.positive_button);
        }

        if (seekBar == null) {
            return;
        }

        final int min = callbacks.getMin();
        int max = callbacks.getMax();
        // An inverted range stops before anything is wired. For example, min 2 and max 120 give
        // setMax(118).
        if (min > max) {
            return;
        }
        seekBar.setMax(max - min);
        if (callbacks.hasSelection()) {
            selectedValue = callbacks.getSelected();
            // The stored value is converted to an offset; for example, min 2 and selected 30 give
            // progress 28.
            seekBar.setProgress(toOffset(min, max, selectedValue));
            if (progressView != null) {
                progressView.setText(callbacks.formatValue(selectedValue));

            }
        }
        ViewStyler.styleSeekBar(seekBar);
        String info = callbacks.getInfoText();

        if (infoView != null) {
            // Blank info hides the view; otherwise the info text is shown.
            if (StringUtils.isBlank(info)) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(info);
                infoView.setTextColor(callbacks.getInfoColor());
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset is converted back to a value: progress 28 plus min 2 gives 30. min is
                // final so this listener can capture it.
                selectedValue = progress + min;
                if (progressView != null) {
                    progressView.setText(callbacks.formatValue(selectedValue));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (newlyCreated) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }

            if (callbacks.hasPositive()) {
                String tempText = callbacks.getPositiveText();
                String buttonText = tempText;
                // A null or blank label falls back to R.string.ok.
                if (StringUtils.isBlank(tempText)) {
                    buttonText = ResourceUtils.getString(R.string.ok);
                }
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(buttonText);
                positiveButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // Without a value the click neither reports anything nor closes the popup.
                        if (selectedValue != null) {
                            callbacks.onPositive(selectedValue);
                            dismissPopup();
                        }
                    }
                });
            }
            String title = callbacks.getTitle();
            if (!StringUtils.isBlank(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            if (callbacks.hasNegative()) {
                String tmpNegativeText = callbacks.getNegativeText();
                String negativeText;
                // No default label applies here; a null negative text passes straight to setText.
                negativeText = tmpNegativeText;
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        callbacks.onNegative();
                        dismissPopup();
                    }
                });
                negativeButton.setText(negativeText);
            }

            BaseActivity baseActivity = null;
            Activity activity = MyApplication.getCurrentActivity();
            if (activity instanceof BaseActivity) {
                baseActivity = (BaseActivity) activity;
            }

            // The popup needs a BaseActivity. Without one, render returns with the views wired but
            // nothing shown.
            if (baseActivity == null) {
                return;
            }

            popup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setFocusable(true);
            // handleShow gets the first chance to show the popup; true means the callbacks have
            // already done it.
            boolean handled = callbacks.handleShow(popup);

            if (!handled) {
                // Otherwise it is centered over the activity's content view.
                popup.showAtLocation((View) baseActivity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }

            try {
                // Runs after the popup is shown; any failure is ignored.
                baseActivity.schedulePopupFix();
            } catch (Throwable e) {
            }

        }

    }

    /**
     * Convenience wrapper that keeps the required order: callbacks first, then render.
     */
    public void show(SeekBarDialogCallbacks callbacks) {
        setCallbacks(callbacks);
        render();
    }

    public SeekBarDialog setProgressView(TextView progressView) {
        this.progressView = progressView;
        return this;
    }

    public SeekBarDialog setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        return this;
    }

    public SeekBarDialog setCallbacks(SeekBarDialogCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /**
     * Every value, label and action that render uses comes from these callbacks.
     */
    public interface SeekBarDialogCallbacks {
        int getMax();

        int getMin();

        /*
        return true to indicate that showing the popup was taken care of
         */
        boolean handleShow(PopupWindow dialog);

        boolean hasSelection();

        int getSelected();

        /*
        return true to enable positive button
         */
        boolean hasPositive();

        /*
        text of the positive button, return null to use default
         */
        String getPositiveText();

        /*
        result of the seek bar thats picked
         */
        void onPositive(int value);

        boolean hasNegative();

        /*
        text of the negative button
         */
        String getNegativeText();

        void onNegative();

        /*
        return null if info should not be shown
         */
        String getInfoText();

        int getInfoColor();

        Context getContext();

        String getTitle();

        String formatValue(int value);
    }


}
