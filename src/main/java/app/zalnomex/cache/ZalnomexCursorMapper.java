/*
 * Builds a Zalnomex from the row a Cursor currently points at, copying each column into its
 * setter; CursorToZalnomexFunction calls it for queryZalnomex after the cursor has been moved to
 * its first row.
 */
package app.zalnomex.cache;

import android.database.Cursor;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import util.Serialization;

public class ZalnomexCursorMapper {
    /**
     * Reads only the current row and never moves the cursor, so the caller must position it first;
     * a new object is built on every call.
     */
    public static Zalnomex fromCursor(Cursor cursor) {
        Zalnomex zalnomex = new Zalnomex();
        // Columns are looked up by exact name and several differ from the setter names, e.g.
        // pngPosterUrl feeds setPosterPngUrl and mobileUrl feeds setMp4MobileUrl, so renaming a
        // column means editing its lookup here.
        zalnomex.setGfyId(cursor.getString(cursor.getColumnIndex("gfyId")));
        zalnomex.setGfyName(cursor.getString(cursor.getColumnIndex("gfyName")));
        zalnomex.setGfyNumber(cursor.getString(cursor.getColumnIndex("gfyNumber")));
        zalnomex.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        zalnomex.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        zalnomex.setPosterUrl(cursor.getString(cursor.getColumnIndex("posterUrl")));
        zalnomex.setPosterPngUrl(cursor.getString(cursor.getColumnIndex("pngPosterUrl")));
        zalnomex.setPosterMobileUrl(cursor.getString(cursor.getColumnIndex("mobilePosterUrl")));
        zalnomex.setPosterMiniUrl(cursor.getString(cursor.getColumnIndex("miniPosterUrl")));
        zalnomex.setPosterThumb100Url(cursor.getString(cursor.getColumnIndex("thumb100PosterUrl")));
        zalnomex.setMp4Url(cursor.getString(cursor.getColumnIndex("mp4Url")));
        zalnomex.setMp4MobileUrl(cursor.getString(cursor.getColumnIndex("mobileUrl")));
        zalnomex.setMp4MiniUrl(cursor.getString(cursor.getColumnIndex("miniUrl")));
        zalnomex.setGifLargeUrl(cursor.getString(cursor.getColumnIndex("gifUrl")));
        zalnomex.setWebMUrl(cursor.getString(cursor.getColumnIndex("webmUrl")));
        zalnomex.setWebPUrl(cursor.getString(cursor.getColumnIndex("webpUrl")));
        zalnomex.setGif100pxUrl(cursor.getString(cursor.getColumnIndex("gif100px")));
        zalnomex.setGif1mbUrl(cursor.getString(cursor.getColumnIndex("max1mbGif")));
        zalnomex.setGif2mbUrl(cursor.getString(cursor.getColumnIndex("max2mbGif")));
        zalnomex.setGif5mbUrl(cursor.getString(cursor.getColumnIndex("max5mbGif")));
        zalnomex.setMp4Size(cursor.getInt(cursor.getColumnIndex("mp4Size")));
        zalnomex.setWebMSize(cursor.getInt(cursor.getColumnIndex("webmSize")));
        zalnomex.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        zalnomex.setCreateDate(cursor.getString(cursor.getColumnIndex("servertCreateDate")));
        zalnomex.setViews(cursor.getInt(cursor.getColumnIndex("views")));
        zalnomex.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        zalnomex.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        zalnomex.setProjectionType(cursor.getString(cursor.getColumnIndex("projectionType")));
        // Tags are stored as a blob and turned back into an object by Serialization.fromBytes.
        zalnomex.setTags(Serialization.fromBytes(cursor.getBlob(cursor.getColumnIndex("tags"))));
        // nsfw and published keep their raw int values, unlike the two flags below.
        zalnomex.setNsfw(cursor.getInt(cursor.getColumnIndex("nsfw")));
        zalnomex.setPublished(cursor.getInt(cursor.getColumnIndex("published")));
        zalnomex.setAvgColor(cursor.getString(cursor.getColumnIndex("avgColor")));
        // Only a stored 1 yields true; 0, 2 or any other integer yields false.
        zalnomex.setHasTransparency(cursor.getInt(cursor.getColumnIndex("has_transparency")) == 1);
        zalnomex.setHasAudio(cursor.getInt(cursor.getColumnIndex("has_audio")) == 1);
        zalnomex.setContentRating(cursor.getString(cursor.getColumnIndex("content_rating")));
        zalnomex.setFrameRate(cursor.getFloat(cursor.getColumnIndex("frame_rate")));
        zalnomex.setNumFrames(cursor.getInt(cursor.getColumnIndex("num_frames")));
        return zalnomex;
    }
}
