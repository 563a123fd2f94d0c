/*
 * Holds a theme as a name and twelve colour strings, such as hex values like "#3f51b5" or system
 * colour names as ThemeEditor writes them, read and written by Jackson. The annotations map each
 * property to a snake_case JSON key, ignore unknown keys on read, and write "name" first with the
 * remaining keys in alphabetical order. ResolvedTheme turns these strings into colour ints, and
 * ThemeEditor copies an instance, changes one field on the copy and saves it. equals and hashCode
 * work on the raw strings, so "#FF0000" and "#ff0000" count as different.
 */
package theme;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * ignoreUnknown lets JSON with extra keys load without error; those keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(value = "name", alphabetic = true)
public class ThemeConfig {
  /**
   * Package-private, so code in the theme package can read them directly; all start null.
   */
  String name;
  String primaryColor;
  String accentColor;
  String toolbarItemColor;
  String titleColor;
  String readPostColor;
  String stickyColor;
  String highlightColor;
  String tintColor;
  String mainTextColor;
  String linkColor;
  String canvasColor;
  String subjectBackground;

  /**
   * Jackson creates the instance empty and then fills it through the setters.
   */
  public ThemeConfig() {
  }

  /**
   * Copies all thirteen fields through the setters; because Strings are immutable, later setter
   * calls on either object leave the other unchanged. A null argument throws NullPointerException
   * at the first getter call.
   */
  public ThemeConfig(ThemeConfig theme) {
    setName(theme.getName());
    setPrimaryColor(theme.getPrimaryColor());
    setAccentColor(theme.getAccentColor());
    setToolbarItemColor(theme.getToolbarItemColor());
    setTitleColor(theme.getTitleColor());
    setReadPostColor(theme.getReadPostColor());
    setStickyColor(theme.getStickyColor());
    setHighlightColor(theme.getHighlightColor());
    setTintColor(theme.getTintColor());
    setMainTextColor(theme.getMainTextColor());
    setLinkColor(theme.getLinkColor());
    setCanvasColor(theme.getCanvasColor());
    setSubjectBackground(theme.getSubjectBackground());
  }

  /**
   * Getter and setter of each property carry the same JSON key, so changing a key means changing
   * both annotations.
   */
  @JsonProperty("accent_color")
  public String getAccentColor() {
    return accentColor;
  }

  @JsonProperty("canvas_color")
  public String getCanvasColor() {
    return canvasColor;
  }

  @JsonProperty("highlight_color")
  public String getHighlightColor() {
    return highlightColor;
  }

  @JsonProperty("link_color")
  public String getLinkColor() {
    return linkColor;
  }

  @JsonProperty("main_text_color")
  public String getMainTextColor() {
    return mainTextColor;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    // isAssignableFrom accepts subclasses of ThemeConfig as well.
    if (!ThemeConfig.class.isAssignableFrom(o.getClass())) {
      return false;
    }
    final ThemeConfig themeObj = (ThemeConfig) o;
    // StringUtils.equals is null-safe: two null fields count as equal, while null and "" do not.
    return StringUtils.equals(getName(), themeObj.getName())
        && StringUtils.equals(getPrimaryColor(), themeObj.getPrimaryColor())
        && StringUtils.equals(getAccentColor(), themeObj.getAccentColor())
        && StringUtils.equals(getToolbarItemColor(), themeObj.getToolbarItemColor())
        && StringUtils.equals(getTitleColor(), themeObj.getTitleColor())
        && StringUtils.equals(getReadPostColor(), themeObj.getReadPostColor())
        && StringUtils.equals(getStickyColor(), themeObj.getStickyColor())
        && StringUtils.equals(getHighlightColor(), themeObj.getHighlightColor())
        && StringUtils.equals(getTintColor(), themeObj.getTintColor())
        && StringUtils.equals(getMainTextColor(), themeObj.getMainTextColor())
        && StringUtils.equals(getLinkColor(), themeObj.getLinkColor())
        && StringUtils.equals(getCanvasColor(), themeObj.getCanvasColor())
        && StringUtils.equals(getSubjectBackground(), themeObj.getSubjectBackground());
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("title_color")
  public String getTitleColor() {
    return titleColor;
  }

  @JsonProperty("primary_color")
  public String getPrimaryColor() {
    return primaryColor;
  }

  /**
   * null and "" hash alike even though equals separates them, which still keeps equal objects on
   * equal hashes.
   */
  @Override
  public int hashCode() {
    // Covers the same thirteen fields in the same order as equals. Each value goes through
    // StringUtils.defaultString before it is hashed.
    return new HashCodeBuilder(17, 37)
        .append(StringUtils.defaultString(getName()))
        .append(StringUtils.defaultString(getPrimaryColor()))
        .append(StringUtils.defaultString(getAccentColor()))
        .append(StringUtils.defaultString(getToolbarItemColor()))
        .append(StringUtils.defaultString(getTitleColor()))
        .append(StringUtils.defaultString(getReadPostColor()))
        .append(StringUtils.defaultString(getStickyColor()))
        .append(StringUtils.defaultString(getHighlightColor()))
        .append(StringUtils.defaultString(getTintColor()))
        .append(StringUtils.defaultString(getMainTextColor()))
        .append(StringUtils.defaultString(getLinkColor()))
        .append(StringUtils.defaultString(getCanvasColor()))
        .append(StringUtils.defaultString(getSubjectBackground()))
        .build();
  }

  @JsonProperty("read_post_color")
  public String getReadPostColor() {
    return readPostColor;
  }

  @JsonProperty("sticky_color")
  public String getStickyColor() {
    return stickyColor;
  }

  @JsonProperty("subject_background")
  public String getSubjectBackground() {
    return subjectBackground;
  }

  @JsonProperty("tint_color")
  public String getTintColor() {
    return tintColor;
  }

  @JsonProperty("toolbar_item_color")
  public String getToolbarItemColor() {
    return toolbarItemColor;
  }

  /**
   * Setters only store the value and check no format, so an invalid colour string fails only
   * later, when ResolvedTheme resolves it.
   */
  @JsonProperty("accent_color")
  public void setAccentColor(String accentColor) {
    this.accentColor = accentColor;
  }

  @JsonProperty("canvas_color")
  public void setCanvasColor(String canvasColor) {
    this.canvasColor = canvasColor;
  }

  @JsonProperty("highlight_color")
  public void setHighlightColor(String highlightColor) {
    this.highlightColor = highlightColor;
  }

  @JsonProperty("link_color")
  public void setLinkColor(String linkColor) {
    this.linkColor = linkColor;
  }

  @JsonProperty("main_text_color")
  public void setMainTextColor(String mainTextColor) {
    this.mainTextColor = mainTextColor;
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("title_color")
  public void setTitleColor(String titleColor) {
    this.titleColor = titleColor;
  }

  @JsonProperty("primary_color")
  public void setPrimaryColor(String primaryColor) {
    this.primaryColor = primaryColor;
  }

  @JsonProperty("read_post_color")
  public void setReadPostColor(String readPostColor) {
    this.readPostColor = readPostColor;
  }

  @JsonProperty("sticky_color")
  public void setStickyColor(String stickyColor) {
    this.stickyColor = stickyColor;
  }

  @JsonProperty("subject_background")
  public void setSubjectBackground(String subjectBackground) {
    this.subjectBackground = subjectBackground;
  }

  @JsonProperty("tint_color")
  public void setTintColor(String tintColor) {
    this.tintColor = tintColor;
  }

  @JsonProperty("toolbar_item_color")
  public void setToolbarItemColor(String toolbarItemColor) {
    this.toolbarItemColor = toolbarItemColor;
  }
}
