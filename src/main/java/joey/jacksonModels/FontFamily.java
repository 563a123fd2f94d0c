/*
 * Jackson binding for one font family entry: its name, category text, variant and subset lists, a
 * last-modified date and a map from string to string under "files". toFontCategory turns the raw
 * category string into the nested enum, so callers can branch on a constant instead of comparing
 * strings.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FontFamily
{
	private String family;
	private String category;
	private List<String> variants;
	private List<String> subsets;
	private Date lastModified;
	private Map<String, String> files; 
	
	@JsonProperty("category")
	public String getCategory()
	{
		return category;
	}
	
	@JsonProperty("family")
	public String getFamily()
	{
		return family;
	}
	
	@JsonProperty("files")
	public Map<String, String> getFiles()
	{
		return files;
	}
	
	/**
	 * Matches the category exactly and case-sensitively, so "Serif" or any value not listed falls
	 * through to none; a null category makes the String switch throw NullPointerException.
	 */
	public FontCategory toFontCategory()
	{
		switch (getCategory())
		{
			case "serif":
				return FontCategory.serif;
			// The hyphenated JSON value maps to sans_serif because a hyphen cannot appear in an
			// enum constant name.
			case "sans-serif":
				return FontCategory.sans_serif;
			case "display":
				return FontCategory.display;
			case "handwriting":
				return FontCategory.handwriting;
			case "monospace":
				return FontCategory.monospace;
			default:
				return FontCategory.none;
		}
	}
	
	@JsonProperty("lastModified")
	public Date getLastModified()
	{
		return lastModified;
	}
	
	@JsonProperty("subsets")
	public List<String> getSubsets()
	{
		return subsets;
	}
	
	@JsonProperty("variants")
	public List<String> getVariants()
	{
		return variants;
	}
	
	@JsonProperty("category")
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	@JsonProperty("family")
	public void setFamily(String family)
	{
		this.family = family;
	}
	
	@JsonProperty("files")
	public void setFiles(Map<String, String> files)
	{
		this.files = files;
	}
	
	@JsonProperty("lastModified")
	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}
	
	@JsonProperty("subsets")
	public void setSubsets(List<String> subsets)
	{
		this.subsets = subsets;
	}
	
	@JsonProperty("variants")
	public void setVariants(List<String> variants)
	{
		this.variants = variants;
	}
	
	/**
	 * none is the catch-all result for category strings the switch does not list.
	 */
	public static enum FontCategory
	{
		serif,
		sans_serif,
		display,
		handwriting,
		monospace,
		none
	}
}
