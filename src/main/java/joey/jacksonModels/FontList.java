/*
 * Jackson binding for a top-level object whose "items" array becomes a list of FontFamily; other
 * keys are skipped, and items stays null when the key is absent.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FontList
{
	List<FontFamily> items;
	
	@JsonProperty("items")
	public List<FontFamily> getItems()
	{
		return items;
	}
	
	@JsonProperty("items")
	public void setItems(List<FontFamily> items)
	{
		this.items = items;
	}
}
