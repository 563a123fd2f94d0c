// Stand-in for BottomSheetPickers' time picker base: a bottom-sheet dialog that hands the picked time to its listener.
package com.philliphsu.bottomsheetpickers.time;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BottomSheetTimePickerDialog extends BottomSheetDialogFragment {
    private OnTimeSetListener onTimeSetListener;

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }

    protected void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onTimeSetListener == null) {
            dismissAllowingStateLoss();
        }
    }

    protected void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(viewGroup, hourOfDay, minute);
        }
        dismiss();
    }
}
