/*
 * Jackson binding for a response envelope that holds an Album under "data" plus the "success" flag
 * and numeric "status"; keys it does not map are dropped during reading.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse
{
	/**
	 * Filled by whichever of "data" or "album_images" is present; if both appear, the one read
	 * last wins, and the field stays null when neither does.
	 */
	Album data;
	boolean success;
	int status;
	
	@JsonGetter("data")
	public Album getData()
	{
		return data;
	}
	
	@JsonProperty("status")
	public int getStatus()
	{
		return status;
	}
	
	@JsonProperty("success")
	public boolean getSuccess()
	{
		return success;
	}
	
	@JsonSetter("data")
	public void setData(Album data)
	{
		this.data = data;
	}
	
	// "album_images" is accepted as an alias for "data"
	@JsonSetter("album_images")
	public void setAlbumImages(Album data)
	{
		this.data = data;
	}
	
	@JsonProperty("status")
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	@JsonProperty("success")
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
}
