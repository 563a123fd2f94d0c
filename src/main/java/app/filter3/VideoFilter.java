/*
 * Singleton filter that, when its FilterPrefs GIF/video flag is on, hides submissions classed as
 * any of the GIF, video or stream link types in checkVideo. With the flag off, all submissions
 * pass. Like the other type filters, it re-reads the flag on every accepts call.
 */
package app.filter3;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.prefs.FilterPrefs;

import app.util5.AppUtils;

import o.o.joey.R;

public class VideoFilter extends TypeFilter {

    private static VideoFilter instance = new VideoFilter();

    private VideoFilter() {

    }

    /**
     * Locks on the class object, just as the other filters' synchronized blocks do.
     */
    public static synchronized VideoFilter getInstance() {
        return instance;
    }

    @Override
    public boolean accepts(Submission item) {
        if (isEnabled()) {
            return checkVideo(item);
        }
        return true;
    }


    @Override
    public String getDisplayName() {
        return AppUtils.getString2(R.string.post_filter_gif_video_display_name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FilterPrefs.getInstance().setFilterGifVideoPost(enabled);
    }

    @Override
    public boolean isEnabled() {
        return FilterPrefs.getInstance().isFilterGifVideoPost();
    }

    /**
     * Returns false to hide a submission. A null submission or a null link type is hidden too. A
     * link type missing from this list passes even if it is a video.
     */
    public boolean checkVideo(Submission item) {
        if (item == null) {
            return false;
        }
        LinkType linkType = LinkClassifier.classifySubmission(item);
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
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
            case XBOX_VIDEO:
                return false;
            default:
                return true;
        }
    }

}
