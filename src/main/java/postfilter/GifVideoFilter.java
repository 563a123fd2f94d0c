/*
 * Hides GIF, video and stream posts when the GIF/video preference in FilterPrefs is on. With the
 * preference off, passes accepts every submission. When it is on, isAllowedType classifies the
 * link with LinkClassifier and rejects it if the type is one of the listed GIF, video-host or
 * stream formats.
 */
package postfilter;

import net.dean.jraw.models.Submission;

import app.core.DialogUtils2;

import app.prefs.FilterPrefs;

import o.o.joey.R;

import app.filter4.LinkClassifier;

public class GifVideoFilter extends PostFilter {
    private static GifVideoFilter instance = new GifVideoFilter();

    private GifVideoFilter() {
    }

    public static synchronized GifVideoFilter getInstance() {
        return instance;
    }

    @Override
    public String getDisplayName() {
        return DialogUtils2.getString(R.string.post_filter_gif_video_display_name);
    }

    @Override
    public boolean passes(Submission submission) {
        if (isEnabled()) return isAllowedType(submission);
        else return true;
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterGifVideoPost();
    }

    @Override
    public void setEnabled(boolean value) {
        FilterPrefs.getInstance().setFilterGifVideoPost(value);
    }

    /**
     * A null submission or a link LinkClassifier cannot classify also fails, so with the filter on
     * those posts are hidden too. Every link type not named in the switch, such as IMAGE or
     * SELF_POST, passes.
     */
    public boolean isAllowedType(Submission submission) {
        if (submission == null) {
            return false;
        }
        LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
        if (mediaFormat == null) {
            return false;
        }

        switch (mediaFormat) {
            case CLIPPIT:
            case OG_VIDEO:
            case REDDIT_MP4:
            case REDDIT_V:
            case M3U8:
            case MPD:
            case GIF:
            case RGIF:
            case VID_ME:
            case STREAMABLE:
            case GIPHY:
            case YOUTUBE_VIDEO:
            case VIMEO_VIDEO:
            case STREAMJA_VIDEO:
            case TWITCH_VIDEO:
            case XBOX_VIDEO: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
