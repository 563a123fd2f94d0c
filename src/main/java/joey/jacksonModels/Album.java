/*
 * Jackson binding for an album object: a "count" number and an "images" list of ImgurImage, read
 * and written through annotated accessors, with keys it does not map skipped.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Album
{
	private int count;
	/**
	 * Starts as an empty list, so a JSON object without an "images" key yields an empty list
	 * rather than null.
	 */
	private List<ImgurImage> images = new ArrayList<>();
	
	@JsonProperty("count")
	public int getCount()
	{
		return count;
	}
	
	@JsonGetter("images")
	public List<ImgurImage> getImages()
	{
		return images;
	}
	
	@JsonProperty("count")
	public void setCount(int count)
	{
		this.count = count;
	}
	
	@JsonSetter("images")
	public void setImages(List<ImgurImage> images)
	{
		this.images = images;
	}
}
