/*
 * Shows a popup for choosing a video track and applies the choice to a DefaultTrackSelector. The
 * constructor takes a snapshot of the selector's mapped track info and parameters.
 * showTrackSelectionDialog builds a MyTrackSelectionView for each renderer with video tracks and
 * registers this object as its listener. onTrackSelectionChanged stores the result, rewrites the
 * overrides of every video renderer through applyOverrides, and dismisses the popup. The view is
 * set to allow a single, non-adaptive override and no disable option.
 */
package app.media2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Collections;
import java.util.List;

import app.lists.ListUtils;
import app.util5.DisplayUtils;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.CustomViews.MyTrackSelectionView;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class TrackSelectionPopup implements MyTrackSelectionView.TrackSelectionListener {

    DefaultTrackSelector trackSelector;
    PopupWindow popup;
    /**
     * A snapshot taken in the constructor. Tracks that appear later are only seen by a new
     * instance.
     */
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private int rendererIndex;
    DefaultTrackSelector.Parameters parameters;
    boolean disabled;
    List<DefaultTrackSelector.SelectionOverride> overrides;

    public TrackSelectionPopup(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        parameters = trackSelector.getParameters();
    }

    private void applyOverrides() {
        // The new parameters are built from the snapshot taken in the constructor, not from the
        // selector's current parameters.
        DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();


        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (hasVideoTracks(mappedTrackInfo, i)) {
                // Overrides are cleared first, so an empty choice returns the renderer to
                // automatic selection.
                builder.clearSelectionOverrides(i);
                List<DefaultTrackSelector.SelectionOverride> overrides = this.overrides;
                if (ListUtils.isNotEmpty(overrides)) {
                    // Only the first override is used, and it is applied to every video renderer
                    // with that renderer's own track groups.
                    builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
                }

            }
        }
        // The selector receives the new parameters and selects tracks again.
        trackSelector.setParameters(builder);
    }

    private void dismissPopup() {
        try {
            // Failures are swallowed, including when no popup has been shown yet.
            popup.dismiss();
        } catch (Throwable error) {
            //ignored
        }
    }

    private static boolean isVideoType(int trackType) {
        return trackType == C.TRACK_TYPE_VIDEO;
    }

    private static boolean hasVideoTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        // A renderer with no track groups is skipped even if its type is video.
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
            return false;
        }
        return isVideoType(mappedTrackInfo.getRendererType(rendererIndex));
    }

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> selectionOverrides) {
        disabled = isDisabled;
        overrides = selectionOverrides;
        applyOverrides();
        dismissPopup();
    }

    public void showTrackSelectionDialog(View anchorView) {
        // Returns without showing anything unless the current activity is a BaseActivity, which
        // schedulePopupFix needs below.
        Activity activity = MyApplication.getCurrentActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // One popup is shown for each video renderer. The popup field keeps only the last one, so
        // dismissPopup closes only that one.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (hasVideoTracks(mappedTrackInfo, i)) {
                rendererIndex = i;
                View dialogView = inflater.inflate(R.layout.my_exo_track_selection_dialog, null, false);
                MyTrackSelectionView selectionView = dialogView.findViewById(R.id.exo_track_selection_view);
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                selectionView.setShowDisableOption(false);
                selectionView.setAllowMultipleOverrides(false);
                selectionView.setAllowAdaptiveSelections(false);
                // The view is preselected with the snapshot's current override for this renderer,
                // or with none.
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, trackGroups);

                List<DefaultTrackSelector.SelectionOverride> overrides = override == null ? Collections.EMPTY_LIST : Collections.singletonList(override);
                selectionView.init(mappedTrackInfo, rendererIndex, parameters.getRendererDisabled(rendererIndex),
                        overrides, this);
                popup = new PopupWindow(dialogView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // The popup is made focusable so it takes input while shown.
                popup.setFocusable(true);

                int[] locations = new int[2];
                anchorView.getLocationOnScreen(locations);
                // The view is measured before showing so its size can be used for the position.
                dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


                // Puts the popup's right edge at the screen's right edge and its bottom at the
                // anchor's top. For example, a screen 1080 wide, a 400×300 popup and an anchor at
                // y 1500 give (680, 1200).
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth() - dialogView.getMeasuredWidth(),
                        locations[1] - dialogView.getMeasuredHeight());
                // Failures from schedulePopupFix are ignored so the popup stays shown.
                try {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.schedulePopupFix();
                } catch (Exception e) {
                    //ignore
                }

            }

        }

    }


}
