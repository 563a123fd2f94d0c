/*
 * A DefaultTrackSelector subclass that hooks audio and video track choice. Both hooks pass every
 * argument straight to the superclass, so its choices match DefaultTrackSelector's for the same
 * mapped tracks and parameters.
 */
package app.media2;

import android.content.Context;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class MediaTrackSelector extends DefaultTrackSelector {

    /**
     * The factory is handed to the superclass, which uses it to build the track selection for each
     * chosen definition.
     */
    public MediaTrackSelector(Context context, ExoTrackSelection.Factory trackSelectionFactory) {
        super(context, trackSelectionFactory);

    }

    /**
     * The superclass's pair is returned unchanged, so audio selection follows
     * DefaultTrackSelector's own rules.
     */
    @Override
    protected Pair<ExoTrackSelection.Definition, Integer> selectAudioTrack(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int[][][] rendererFormatSupports,
            int[] rendererMixedMimeTypeAdaptationSupports,
            DefaultTrackSelector.Parameters params)
            throws ExoPlaybackException {
        return super.selectAudioTrack(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupports, params);

    }

    /**
     * Video selection also defers fully to the superclass.
     */
    @Override
    protected Pair<ExoTrackSelection.Definition, Integer> selectVideoTrack(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int[][][] rendererFormatSupports,
            int[] rendererMixedMimeTypeAdaptationSupports,
            DefaultTrackSelector.Parameters params)
            throws ExoPlaybackException {
        return super.selectVideoTrack(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupports, params);
    }
}
