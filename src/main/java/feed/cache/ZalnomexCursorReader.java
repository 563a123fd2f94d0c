/*
 * Builds one item from the cursor's current row by looking up each column by name and passing its
 * value to the matching setter, with no other logic.
 */
package feed.cache;

import android.database.Cursor;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import app.util2.TextUtils2;

public class ZalnomexCursorReader {

	/**
	 * The caller must have moved the cursor onto a row. A column missing from the query gives
	 * index -1 from getColumnIndex, so the table's column names must match the strings below
	 * exactly.
	 */
	public static Zalnomex fromCursor(Cursor rs) {
		Zalnomex item = new Zalnomex();
		item.setGfyId(rs.getString(rs.getColumnIndex("gfyId")));
		item.setGfyName(rs.getString(rs.getColumnIndex("gfyName")));
		item.setGfyNumber(rs.getString(rs.getColumnIndex("gfyNumber")));
		item.setWidth(rs.getInt(rs.getColumnIndex("width")));
		item.setHeight(rs.getInt(rs.getColumnIndex("height")));
		item.setPosterUrl(rs.getString(rs.getColumnIndex("posterUrl")));
		// Several column names differ from the setter names, as here and in the URL columns below.
		// Match on the column string, not the setter name.
		item.setPosterPngUrl(rs.getString(rs.getColumnIndex("pngPosterUrl")));
		item.setPosterMobileUrl(rs.getString(rs.getColumnIndex("mobilePosterUrl")));
		item.setPosterMiniUrl(rs.getString(rs.getColumnIndex("miniPosterUrl")));
		item.setPosterThumb100Url(rs.getString(rs.getColumnIndex("thumb100PosterUrl")));
		item.setMp4Url(rs.getString(rs.getColumnIndex("mp4Url")));
		item.setMp4MobileUrl(rs.getString(rs.getColumnIndex("mobileUrl")));
		item.setMp4MiniUrl(rs.getString(rs.getColumnIndex("miniUrl")));
		item.setGifLargeUrl(rs.getString(rs.getColumnIndex("gifUrl")));
		item.setWebMUrl(rs.getString(rs.getColumnIndex("webmUrl")));
		item.setWebPUrl(rs.getString(rs.getColumnIndex("webpUrl")));
		item.setGif100pxUrl(rs.getString(rs.getColumnIndex("gif100px")));
		item.setGif1mbUrl(rs.getString(rs.getColumnIndex("max1mbGif")));
		item.setGif2mbUrl(rs.getString(rs.getColumnIndex("max2mbGif")));
		item.setGif5mbUrl(rs.getString(rs.getColumnIndex("max5mbGif")));
		item.setMp4Size(rs.getInt(rs.getColumnIndex("mp4Size")));
		item.setWebMSize(rs.getInt(rs.getColumnIndex("webmSize")));
		item.setUserName(rs.getString(rs.getColumnIndex("userName")));
		// The column name is read as it stands in the table.
		item.setCreateDate(rs.getString(rs.getColumnIndex("servertCreateDate")));
		item.setViews(rs.getInt(rs.getColumnIndex("views")));
		item.setTitle(rs.getString(rs.getColumnIndex("title")));
		item.setDescription(rs.getString(rs.getColumnIndex("description")));
		item.setProjectionType(rs.getString(rs.getColumnIndex("projectionType")));
		// Tags are stored as a blob and turned into the tag list by TextUtils2.toTags.
		item.setTags(TextUtils2.toTags(rs.getBlob(rs.getColumnIndex("tags"))));
		// nsfw and published stay ints, unlike the two flags below.
		item.setNsfw(rs.getInt(rs.getColumnIndex("nsfw")));
		item.setPublished(rs.getInt(rs.getColumnIndex("published")));
		item.setAvgColor(rs.getString(rs.getColumnIndex("avgColor")));
		// Only a stored 1 counts as true, so 0 and any other value such as 2 give false.
		item.setHasTransparency(rs.getInt(rs.getColumnIndex("has_transparency")) == 1);
		item.setHasAudio(rs.getInt(rs.getColumnIndex("has_audio")) == 1);
		item.setContentRating(rs.getString(rs.getColumnIndex("content_rating")));
		item.setFrameRate(rs.getFloat(rs.getColumnIndex("frame_rate")));
		item.setNumFrames(rs.getInt(rs.getColumnIndex("num_frames")));
		return item;
	}

}
