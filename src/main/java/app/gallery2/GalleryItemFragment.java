/*
 * Shows one gallery entry as an album photo page. A Bundle can't carry the Submission, so
 * newInstance stores it in ContributionCache under a random UUID key. It then passes that key
 * along with the media id and the counter text. readArguments looks the submission up again and
 * rebuilds the GalleryItem. If the lookup finds nothing, item stays null, and the description and
 * URL fall back to empty strings.
 */
package app.gallery2;

import android.os.Bundle;

import java.util.UUID;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.album.AlbumPhotoFragment;
import app.util5.ContributionCache;

public class GalleryItemFragment extends AlbumPhotoFragment
{
    GalleryItem item;
    public static GalleryItemFragment newInstance(GalleryItem item, String counterText)
    {
        GalleryItemFragment fragment = new GalleryItemFragment();

        Bundle inputs = new Bundle();
        String key = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(key, item.getSubmission());
        inputs.putString("EST", key);
        inputs.putString("EMI", item.getMediaId());
        inputs.putString("ecs", counterText);

        fragment.setArguments(inputs);
        return fragment;
    }

    @Override
    protected void readArguments()
    {
        super.readArguments();
        Bundle inputs = getArguments();
        if (inputs != null)
        {
            Submission sub = (Submission) ContributionCache.getInstance().getContribution(inputs.getString("EST", ""));
            if (sub != null)
            {
                // This only turns NSFW on; a submission that isn't NSFW leaves the base class's
                // flag as it was.
                if (BooleanUtils.isTrue(sub.isNsfw()))
                {
                    setNsfw(true);
                }
                item = new GalleryItem(sub, inputs.getString("EMI", ""));
            }
        }
    }

    
    @Override
    protected String getDescription()
    {
        if(item != null)
        {
            String intro = item.getCaption();
            // With caption "Nice" and outbound URL U, the result is "Nice", two newlines, then U;
            // with a null caption it starts with the newlines; with no outbound URL it is the
            // caption alone, possibly null.
            if (!(StringUtils.isBlank(item.getOutboundUrl())))
            {
                intro = StringUtils.defaultString(intro) + "\n\n" + item.getOutboundUrl();
            }
            return intro;
        }
        else
        {
            return "";
        }
    }

    @Override
    protected String getAltUrl()
    {
        return "";
    }
    
    @Override
    protected String getUrl()
    {
        if(item != null)
        {
            // The page URL is the item's video URL, which stays null when parseVideo found none of
            // its entries.
            return item.getVideoUrl();
        }
        else
        {
            return "";
        }
    }
}
