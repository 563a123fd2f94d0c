/*
 * Describes one media entry of a gallery submission, identified by its media id. The constructor
 * swaps a crosspost for its parent, then fills the fields from the submission's JSON. Status, mime
 * type, type and the image and video URLs come from the entry in media_metadata. Caption and
 * outbound URL come from the matching item in gallery_data. Parsing stops silently at the first
 * missing node, and fields it hasn't reached stay null. getPreviewUrl reads the same metadata
 * again on each call to pick a preview by width.
 */
package app.gallery2;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.PostUtils;
import app.util5.UiHelper;

public class GalleryItem
{
    private Submission submission;
    private String mediaId;
    private String mimeType;
    private String type;
    private String videoUrl;
    private String imageUrl;
    private String status;
    private String caption;
    private String outboundUrl;

    public GalleryItem(Submission submission, String mediaId)
    {
        this.submission = submission;
        // The metadata of a crosspost lives on its parent, so the parent replaces the given
        // submission, and getSubmission returns the parent.
        if(PostUtils.getCrosspostParent(submission) != null)
        {
            this.submission = PostUtils.getCrosspostParent(submission);
        }
        this.mediaId = mediaId;
        parseMetadata();
    }

    private void parseImage(JsonNode metadata)
    {
        
        // Animated images prefer the gif entry; otherwise the u entry and then the mp4 entry are
        // tried, and if none is present the image URL stays unset.
        if(StringUtils.equals(getType(), "animatedimage") && AppUtils.hasNonNullAtPath(metadata, "s", "gif"))
        {
            setImageUrl(UiHelper.getFileExtension(metadata.get("s").get("gif").asText()));
        }
        else
        if(AppUtils.hasNonNullAtPath(metadata, "s", "u"))
        {
            setImageUrl(UiHelper.getFileExtension(metadata.get("s").get("u").asText()));
        }
        else
        if(AppUtils.hasNonNullAtPath(metadata, "s", "mp4"))
        {
            setImageUrl(UiHelper.getFileExtension(metadata.get("s").get("mp4").asText()));
        }
    }

    private void parseVideo(JsonNode metadata)
    {
        // The video URL tries the entries in the reverse order of parseImage: mp4 first, then u,
        // then gif.
        if(AppUtils.hasNonNullAtPath(metadata, "s", "mp4"))
        {
            setVideoUrl(UiHelper.getFileExtension(metadata.get("s").get("mp4").asText()));
        }
        else
        if(AppUtils.hasNonNullAtPath(metadata, "s", "u"))
        {
            setVideoUrl(UiHelper.getFileExtension(metadata.get("s").get("u").asText()));
        }
        else
        if(AppUtils.hasNonNullAtPath(metadata, "s", "gif"))
        {
            setVideoUrl(UiHelper.getFileExtension(metadata.get("s").get("gif").asText()));
        }
    }

    private void parseGallery()
    {
        // Failures here are swallowed separately, so the status, type and URLs parsed earlier are
        // kept.
        try
        {
            // Every item is scanned; if several items share the media id, the last one's caption
            // and outbound URL win.
            for(JsonNode subItem : submission.getDataNode().get("gallery_data").get("items"))
            {
                if(StringUtils.equals(subItem.get("media_id").asText(), getMediaId()))
                {
                    // set caption
                    if(subItem.hasNonNull("caption"))
                    {
                        setCaption(subItem.get("caption").asText());
                    }
                    
                    // set outbound URL
                    if(subItem.hasNonNull("outbound_url"))
                    {
                        setOutboundUrl(UiHelper.getFileExtension(subItem.get("outbound_url").asText()));
                    }
                }
            }
        } 
        catch(Throwable err)
        {
        }
    }

    private void parseMetadata()
    {
        try
        {
            // A missing media_metadata node or media id makes get return null and the next call
            // throw; the catch below then leaves every field null.
            JsonNode metadata = submission.getDataNode().get("media_metadata").get(mediaId);
            
            setStatus(metadata.get("status").asText());
            setMimeType(metadata.get("m").asText());
            setType(metadata.get("e").asText());
            // Image and video are both parsed for every item, so one item may get both URLs.
            parseImage(metadata);
            parseVideo(metadata);
            parseGallery(); // caption and outbound link
            
        } catch(Throwable err){}
    }
    
    /*
     * The "p" element of the media metadata holds an array of preview images.
     * Picks the widest preview that is still narrower than the given width,
     * or the narrowest one if none is.
     */
    public String getPreviewUrl(int activityWidth)
    {
        // Stays empty when the metadata has no usable preview or any lookup fails.
        String returnValue = "";
        
        try
        {
            // The preview list is read fresh from the submission on every call.
            Iterator<JsonNode> it = this.submission.getDataNode().get("media_metadata").get(mediaId).get("p").iterator();
            JsonNode previewUrlNode = null;
            JsonNode maxUrlNode = null;
            // Worked example: with x values 108, 320 and 640 and a width of 400, previewUrlNode
            // ends on 320 and maxUrlNode on 108; with a width of 100 no x qualifies, so the 108
            // entry is used.
            int maxXseen = Integer.MIN_VALUE;
            int minXseen = Integer.MAX_VALUE;
            
            while (it.hasNext())
            {
                JsonNode subItem = it.next();
                int currX = subItem.get("x").asInt();
                // The comparison is strict, so an entry exactly as wide as the given width is not
                // picked by this branch.
                if(currX > maxXseen && currX < activityWidth)
                {
                    maxXseen = currX;
                    previewUrlNode = subItem;
                }
                if(currX < minXseen)
                {
                    minXseen = currX;
                    maxUrlNode = subItem;
                }
            }
            
            if(previewUrlNode == null)
            {
                // then none of the available images are narrower than the given width
                // choose the smallest one
                previewUrlNode = maxUrlNode;
            }
            
            if(previewUrlNode != null)
            {
                // The chosen entry's URL goes through ColorCache.getText before it is returned.
                returnValue = ColorCache.getInstance().getText( previewUrlNode.get("u").asText() );
            }
        }
        catch(Throwable err)
        {
        }
        return returnValue;
    }
    
    public String getCaption()
    {
        return caption;
    }

    public Submission getSubmission()
    {
        return submission;
    }

    public String getType()
    {
        return type;
    }
    
    public String getVideoUrl()
    {
        return videoUrl;
    }
    
    public void setCaption(String caption)
    {
        this.caption = caption;
    }
    
    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setOutboundUrl(String outboundUrl)
    {
        this.outboundUrl = outboundUrl;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getMediaId()
    {
        return this.mediaId;
    }

    public String getOutboundUrl()
    {
        return this.outboundUrl;
    }
}
