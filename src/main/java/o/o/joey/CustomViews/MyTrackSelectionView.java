/*
 * The view keeps the renderer's disabled flag and override list as its state. init copies them in
 * and builds the rows. Each click goes through select, which replaces that state, rebuilds every
 * row from it and then tells the listener. The three option setters are read only when rows are
 * built, so they take effect at the next build; call them before init. A row's check mark is
 * always derived from the state when rows are built and is never toggled on the row itself.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the tracks of one renderer as checkable rows: "Auto" (no override), an optional "None"
 * (renderer disabled) and one row a track. A click picks the row and reports the choice.
 */
public class MyTrackSelectionView extends LinearLayout {

    /**
     * Receives the list the view now holds as its state. The view never changes that list
     * afterwards; select swaps in a new one.
     */
    public interface TrackSelectionListener {
        void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides);
    }

    private final TrackNameProvider trackNameProvider;
    private boolean showDisableOption;
    private boolean allowMultipleOverrides;
    private boolean allowAdaptiveSelections;
    private boolean isDisabled;
    /**
     * Replaced, never mutated: init and select each store a fresh copy.
     */
    private List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
    /**
     * Null until init runs, and buildRows reads it, so no row can be built before init.
     */
    private TrackGroupArray trackGroups;
    private TrackSelectionListener listener;

    public MyTrackSelectionView(Context context) {
        this(context, null);
    }

    public MyTrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        trackNameProvider = new DefaultTrackNameProvider(getResources());
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
    }

    public void setAllowMultipleOverrides(boolean allowMultipleOverrides) {
        this.allowMultipleOverrides = allowMultipleOverrides;
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    public void init(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex, boolean isDisabled,
                     List<DefaultTrackSelector.SelectionOverride> overrides, TrackSelectionListener listener) {
        this.trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        this.isDisabled = isDisabled;
        // Copied, so later changes the caller makes to its own list do not reach the view's state.
        this.overrides = new ArrayList<>(overrides);
        this.listener = listener;
        buildRows();
    }

    private void buildRows() {
        // A rebuild replaces the rows instead of appending a second set.
        removeAllViews();
        if (showDisableOption) {
            addRow("None", isDisabled, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(true, Collections.<DefaultTrackSelector.SelectionOverride>emptyList());
                }
            });
        }
        // Checked only when the renderer is enabled and has no overrides. "None" covers the
        // disabled case, so the two are never checked together.
        addRow("Auto", !isDisabled && overrides.isEmpty(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false, Collections.<DefaultTrackSelector.SelectionOverride>emptyList());
            }
        });
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                // The loop counters change, so the click listeners capture these per-row copies
                // instead.
                final int g = groupIndex;
                final int t = trackIndex;
                // While the renderer is disabled no track row is checked, even if overrides were
                // passed to init.
                addRow(trackNameProvider.getTrackName(group.getFormat(trackIndex)), !isDisabled && isSelected(g, t),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTrackClicked(g, t);
                            }
                        });
            }
        }
    }

    private boolean isSelected(int groupIndex, int trackIndex) {
        for (DefaultTrackSelector.SelectionOverride override : overrides) {
            if (override.groupIndex == groupIndex && override.containsTrack(trackIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without adaptive selections or multiple overrides a click keeps that one track alone.
     */
    private void onTrackClicked(int groupIndex, int trackIndex) {
        List<DefaultTrackSelector.SelectionOverride> selected = new ArrayList<>();
        // Overrides of other groups survive only with multiple overrides allowed. The clicked
        // group's own override is always dropped here and rebuilt below.
        if (allowMultipleOverrides) {
            for (DefaultTrackSelector.SelectionOverride override : overrides) {
                if (override.groupIndex != groupIndex) {
                    selected.add(override);
                }
            }
        }
        // Toggles the track inside its group's override. For example, with group 0 holding {1,3},
        // clicking 3 leaves {1} and clicking 2 gives {1,3,2}. Clicking 1 when only {1} is left
        // removes the override, and Auto becomes checked if no other override remains.
        if (allowAdaptiveSelections && !isDisabled) {
            for (DefaultTrackSelector.SelectionOverride override : overrides) {
                if (override.groupIndex == groupIndex) {
                    if (override.containsTrack(trackIndex)) {
                        int[] remaining = new int[override.length - 1];
                        int i = 0;
                        for (int track : override.tracks) {
                            if (track != trackIndex) {
                                remaining[i++] = track;
                            }
                        }
                        // An empty track set would be an invalid override, so the group's override
                        // is left out instead.
                        if (remaining.length > 0) {
                            selected.add(new DefaultTrackSelector.SelectionOverride(groupIndex, remaining));
                        }
                        select(false, selected);
                        return;
                    }
                    // The new track is appended at the end, so the tracks are kept in click order,
                    // not sorted.
                    int[] tracks = new int[override.length + 1];
                    System.arraycopy(override.tracks, 0, tracks, 0, override.length);
                    tracks[override.length] = trackIndex;
                    selected.add(new DefaultTrackSelector.SelectionOverride(groupIndex, tracks));
                    select(false, selected);
                    return;
                }
            }
        }
        // Reached when adaptive selection is off, when the renderer is disabled, or when the group
        // has no override yet. The result is a single-track override.
        selected.add(new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
        select(false, selected);
    }

    /**
     * The state is updated and the rows rebuilt before the listener runs, so a listener that reads
     * the view sees the new choice.
     */
    private void select(boolean disabled, List<DefaultTrackSelector.SelectionOverride> selected) {
        isDisabled = disabled;
        overrides = new ArrayList<>(selected);
        buildRows();
        if (listener != null) {
            listener.onTrackSelectionChanged(isDisabled, overrides);
        }
    }

    private void addRow(String text, boolean checked, OnClickListener clickListener) {
        CheckedTextView row = new CheckedTextView(getContext());
        row.setText(text);
        row.setChecked(checked);
        row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        // An unchecked row keeps its check mark but makes it fully transparent, so all rows keep
        // the same width. mutate stops the alpha change from reaching other users of the same
        // drawable resource.
        row.getCheckMarkDrawable().mutate().setAlpha(checked ? 255 : 0);
        // 12 dp in pixels; at density 2.0 that is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(clickListener);
        addView(row);
    }
}
