/*
 * Static helpers that turn a gallery submission into GalleryItem objects, collect their video and
 * preview URLs, and pull a gallery id out of a URL path.
 */
package app.gallery2;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.StringUtils;

import app.util5.PostUtils;
import app.util5.UrlUtils;

public class GalleryUtils
{
    /**
     * matches() needs the whole path to fit, so only paths starting with /gallery/ qualify:
     * "/gallery/Ab12/x" gives "Ab12", and "/r/x/gallery/Ab12" gives ""; case is ignored, so
     * "/GALLERY/ab" gives "ab".
     */
    static Pattern GALLERY_PATTERN = Pattern.compile("/(?:gallery)/(\\w+).*", Pattern.CASE_INSENSITIVE);
    
    public static String[] getVideoUrls(List<GalleryItem> items)
    {
        List<String> videoUrls = new ArrayList<>();
        if (items == null)
        {
            return videoUrls.toArray(new String[0]);
        }
        
        for(GalleryItem item : items)
        {
            // Items without a parsed video URL add a null entry, which keeps the indexes aligned
            // with items.
            videoUrls.add(item.getVideoUrl());
        }
        return videoUrls.toArray(new String[0]);
    }

    public static String extractGalleryId(String url)
    {
        if (StringUtils.isBlank(url))
        {
            return "";
        }
        String urlPath = UrlUtils.parseUrl(url).getPath();

        Matcher galersMatcher = GALLERY_PATTERN.matcher(urlPath);
        if(galersMatcher.matches())
        {
            return galersMatcher.group(1);
        }
        else
        {
            return "";
        }
    }

    /*
     * Creates a list of GalleryItem out of a gallery post
     * Returns null if the submission is null or its gallery_data cannot be read
     */
    public static List<GalleryItem> getGalleryItems(Submission inputSubmission)
    {
        List<GalleryItem> resultGalleryItems = new ArrayList<>();
        if (inputSubmission == null)
        {
            return null;
        }
        
        Submission parentSubmission = null;
        // Items are built from the crosspost parent, where the gallery data lives.
        if(PostUtils.getCrosspostParent(inputSubmission) != null)
        {
            parentSubmission = PostUtils.getCrosspostParent(inputSubmission); 
        }
        else
        {
            parentSubmission = inputSubmission;
        }
        
        try
        {
            for (JsonNode subItem : parentSubmission.getDataNode().get("gallery_data").get("items"))
            {
                GalleryItem temp = new GalleryItem(parentSubmission, subItem.get("media_id").asText());
                resultGalleryItems.add(temp);
            }
        }
        catch(Throwable err)
        {
            // Any failure, such as missing gallery_data, discards the items read so far and
            // returns null instead of a partial list.
            return null;
        }    
        return resultGalleryItems;
    }
    
    /*
     * Passing width 0 picks the lowest resolution preview of each item.
     */
    public static List<String> getPreviewUrls(List<GalleryItem> items)
    {
        List<String> previewUrls = new ArrayList<String>();
        if (items == null)
        {
            return previewUrls;
        }
        
        for(GalleryItem item : items)
        {
            previewUrls.add(item.getPreviewUrl(0));
        }
        return previewUrls;
    }
}
