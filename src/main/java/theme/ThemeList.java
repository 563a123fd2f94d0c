/*
 * Jackson-bound holder for the theme list under the JSON key "themes"; unknown keys in stored JSON
 * are ignored and the list starts empty, not null.
 */
package theme;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeList
{
    private List<ThemeConfig> themes = new ArrayList<>();

    @JsonProperty("themes")
    public List<ThemeConfig> getThemes()
    {
        return this.themes;
    }

    @JsonProperty("themes")
    public void setThemes(List<ThemeConfig> themes)
    {
        this.themes = themes;
    }
}
