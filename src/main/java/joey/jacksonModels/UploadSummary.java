/*
 * Jackson binding for an upload summary with a title, a description, a count and a list of
 * strings, where the JSON uses the snake_case keys upload_count and upload_list.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadSummary
{
	/**
	 * Read from upload_count on its own; nothing here checks it against the size of uploadList,
	 * and it stays 0 when the key is missing.
	 */
	int uploadCount;
	List<String> uploadList;
	String description;
	String title;
	
	@JsonProperty("description")
	public String getDescription()
	{
		return description;
	}
	
	@JsonProperty("title")
	public String getTitle()
	{
		return title;
	}
	
	@JsonProperty("upload_count")
	public int getUploadCount()
	{
		return uploadCount;
	}
	
	@JsonProperty("upload_list")
	public List<String> getUploadList()
	{
		return uploadList;
	}
	
	@JsonProperty("description")
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	@JsonProperty("title")
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	@JsonProperty("upload_count")
	public void setUploadCount(int uploadCount)
	{
		this.uploadCount = uploadCount;
	}
	
	@JsonProperty("upload_list")
	public void setUploadList(List<String> uploadList)
	{
		this.uploadList = uploadList;
	}
}
