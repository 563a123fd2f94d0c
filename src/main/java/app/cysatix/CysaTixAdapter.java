/*
 * Shows one radio row per SubmissionLayouts.LayoutStyle constant and passes a tapped row's
 * position to the CysaTixListener. The row whose position equals
 * CysaTixSettings.getPostTypeIndex() is drawn checked, so the enum's declaration order must match
 * the stored index. Only the LIST row shows a gap button. It opens a SeekBarDialog driven by the
 * inner GapChooser, and confirming saves the gap in ViewPrefs, notifies PeekManager listeners and
 * rebinds the rows so the button text updates. Call setRecyclerView before the gap dialog can
 * open, because GapChooser uses that view as the popup's parent and to post the refresh.
 */
package app.cysatix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.SeekBarDialog;

import app.peek.PeekManager;

import app.presenter.SubmissionLayouts;

import app.prefs.ViewPrefs;

import app.ui3.ClickListener;

import app.util5.AppUtils;

import o.o.joey.R;
import o.o.joey.SettingActivities.CysaTixSettings;
import cysatix.CysaTixListener;

public class CysaTixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. Row taps are then ignored by the check in onBindViewHolder.
     */
    CysaTixListener listener;
    /**
     * values() gives the constants in declaration order, so adapter position n always maps to the
     * nth layout style.
     */
    SubmissionLayouts.LayoutStyle[] options = SubmissionLayouts.LayoutStyle.values();
    Context context;
    /**
     * Stays null until setRecyclerView is called. onPositive then calls notifyDataSetChanged
     * directly instead of posting it.
     */
    RecyclerView recyclerView;

    public CysaTixAdapter(CysaTixListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.post_style_item_chooser, parent, false);
        return new CysaTixViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only CysaTixViewHolder is ever created here, so this check passes for every holder this
        // adapter binds.
        if (holder instanceof CysaTixViewHolder) {
            CysaTixViewHolder h = (CysaTixViewHolder) holder;
            // Visibility is set in both branches because holders are recycled. A holder that last
            // showed LIST would otherwise keep its gap button on another style.
            if (options[position] == SubmissionLayouts.LayoutStyle.LIST) {
                h.gapButton.setVisibility(View.VISIBLE);
                // The current gap is read on every bind, which is why onPositive rebinds after
                // saving a new value.
                h.gapButton.setText(AppUtils.getFormattedString(R.string.post_style_list_gap, ViewPrefs.getInstance().getListLayoutGap()));
                h.gapButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        new SeekBarDialog().show(new GapChooser());
                    }
                });
            } else {
                h.gapButton.setVisibility(View.GONE);
            }
            h.radioButton.setText(options[position].getLabel());
            h.radioButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (listener != null) {
                        // Reports the bind-time position, which is an index into options.
                        listener.onStyleSelected(position);
                    }
                }
            });
            // Checked state is recomputed from settings on each bind rather than kept in the
            // holder. For example, a stored index of 0 checks only the first constant's row.
            h.radioButton.setChecked(position == CysaTixSettings.getPostTypeIndex());
        }
    }

    // Supplies the settings for the list gap picker.
    private class GapChooser implements SeekBarDialog.SeekBarDialogCallbacks {
        @Override
        public void onNegative() {

        }

        @Override
        public void onPositive(int val) {
            // Saved before the refresh so that the rebind reads the new gap into the button text.
            ViewPrefs.getInstance().setListLayoutGap(val);
            PeekManager.getInstance().notifyListeners();
            try {
                if (recyclerView != null) {
                    // Posting defers the rebind, invalidate and zero scroll to the view's message
                    // queue, after the dialog callback returns.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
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
        public int getInfoColor() {
            return 0;
        }

        @Override
        public int getSelected() {
            // Opens the picker at the currently stored gap.
            return ViewPrefs.getInstance().getListLayoutGap();
        }

        @Override
        public int getMin() {
            // Together with getMax, this limits the chosen gap to 1 through 18 inclusive.
            return 1;
        }

        @Override
        public int getMax() {
            return 18;
        }

        @Override
        public String formatValue(int progress) {
            return AppUtils.getFormattedString(R.string.post_gap_progress_string, progress);
        }

        @Override
        public String getTitle() {
            return AppUtils.getString2(R.string.post_list_gap_chooser_title);
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public String getNegativeText() {
            return null;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public boolean handleShow(PopupWindow popupWindow) {
            // Returns false when no popup was supplied.
            if (popupWindow == null) {
                return false;
            }
            // Centers the popup over the list with no offset.
            popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            return true;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasNegative() {
            return false;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
