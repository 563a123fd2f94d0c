/*
 * Lists one selectable row per SubmissionLayouts.LayoutStyle value and reports the tapped row's
 * position to CysaTixListener. The checked row is the one whose position equals
 * CysaTixSettings.getPostTypeIndex(). The LIST row also shows a button whose text carries the
 * current list gap from ViewPrefs, and tapping it opens SeekBarDialog with GapChooserOptions as
 * its callbacks. GapChooserOptions reads and writes that same ViewPrefs gap. On confirm it reloads
 * through AppReloader and rebinds all rows, so the button shows the new value. The popup and the
 * refresh after confirm both use the RecyclerView stored by setRecyclerView.
 */
package cysatix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.SeekBarDialog;
import app.core.DialogUtils2;
import app.presenter.SubmissionLayouts;

import app.prefs.ViewPrefs;

import o.o.joey.R;
import o.o.joey.SettingActivities.CysaTixSettings;

import app.ui3.ClickListener;

import reload.AppReloader;

/**
 * Shows every CysaTixOption as a radio row. The LIST row also shows a button that opens a seek
 * bar for the gap between posts.
 */
public class CysaTixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order and count come from this array, so a row's position is also the index passed to
     * onStyleSelected and the value compared with the stored post type index.
     */
    SubmissionLayouts.LayoutStyle[] gapOptions = SubmissionLayouts.LayoutStyle.values();
    RecyclerView recyclerView;
    CysaTixListener listener;
    Context context;

    /**
     * The listener may be null, and taps are then ignored; context is used only to hand to the
     * seek bar dialog through GapChooserOptions.getContext.
     */
    public CysaTixAdapter(CysaTixListener cysaTixListener, Context context) {
        this.listener = cysaTixListener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_style_item_chooser, parent, false);
        return new CysaTixViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return gapOptions.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CysaTixViewHolder) {
            final CysaTixViewHolder h = (CysaTixViewHolder) holder;
            // Only the LIST style uses a gap, so every other row hides the button; setting GONE
            // matters because holders are recycled and a holder last bound as LIST would keep its
            // visible button.
            if (gapOptions[position] == SubmissionLayouts.LayoutStyle.LIST) {
                h.gapText.setVisibility(View.VISIBLE);
                h.gapText.setText(DialogUtils2.formatString(R.string.post_style_list_gap, ViewPrefs.getInstance().getListLayoutGap()));
                h.gapText.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        new SeekBarDialog().show(new GapChooserOptions());
                    }
                });
            } else {
                h.gapText.setVisibility(View.GONE);
            }

            h.radioButton.setText(gapOptions[position].getLabel());
            h.radioButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (listener != null) {
                        listener.onStyleSelected(position);
                    }
                }
            });

            // Matching is by position, so the stored post type index must follow CysaTixOption
            // order.
            h.radioButton.setChecked(position == CysaTixSettings.getPostTypeIndex());
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private class GapChooserOptions implements SeekBarDialog.SeekBarDialogCallbacks {
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean handleShow(PopupWindow popupWindow) {
            // A null popup is reported as not shown by returning false; otherwise the popup is
            // centred over recyclerView with no offset.
            if (popupWindow == null) return false;
            popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            return true;
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.post_list_gap_chooser_title);
        }

        @Override
        public int getSelected() {
            return ViewPrefs.getInstance().getListLayoutGap();
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        /**
         * Saves the chosen gap first, then reloads, then rebinds the rows so the LIST button text
         * shows the new value. With a RecyclerView the rebind is posted to its message queue, so
         * it runs after this callback returns; without one the adapter is notified directly.
         */
        @Override
        public void onPositive(int value) {
            ViewPrefs.getInstance().setListLayoutGap(value);
            AppReloader.getInstance().reload();
            try {
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            CysaTixAdapter.this.notifyDataSetChanged();
                            recyclerView.invalidate();
                            recyclerView.scrollBy(0, 0);
                        }
                    });
                } else {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean hasNegative() {
            return false;
        }

        @Override
        public String getNegativeText() {
            return null;
        }

        @Override
        public void onNegative() {
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public String formatValue(int value) {
            return DialogUtils2.formatString(R.string.post_gap_progress_string, value);
        }

        /**
         * getMin and getMax bound the seek bar to 1 through 18, while getSelected passes the
         * stored gap through without clamping it to this range.
         */
        @Override
        public int getMin() {
            return 1;
        }

        @Override
        public int getMax() {
            return 18;
        }
    }
}
