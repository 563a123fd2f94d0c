/*
 * Jackson fills an item from the host's JSON by calling each setter whose @JsonProperty name
 * matches a key, and ignoreUnknown makes it skip keys that no setter names, so extra keys in an
 * answer do not fail the parse. A key the answer lacks leaves its field at the Java default: null,
 * 0 or false. Callers read the item back through the getters, which cover the name and the poster,
 * mp4, WebP and sized GIF URLs.
 */
package com.zalnomex.core.gfycatapi.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One item of the GIF host: its ids, size, the URLs of each rendition and its details. The JSON
 * names are those the host answers with and the cache's columns mirror.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Zalnomex {

    /**
     * Ids are strings, so under Jackson's default coercion a JSON number sent for one of them is
     * read as its text.
     */
    private String gfyId;
    private String gfyName;
    private String gfyNumber;
    private int width;
    private int height;
    private String posterUrl;
    private String posterPngUrl;
    private String posterMobileUrl;
    private String posterMiniUrl;
    private String posterThumb100Url;
    private String mp4Url;
    private String mp4MobileUrl;
    private String mp4MiniUrl;
    private String gifLargeUrl;
    private String webMUrl;
    private String webPUrl;
    private String gif100pxUrl;
    private String gif1mbUrl;
    private String gif2mbUrl;
    private String gif5mbUrl;
    /**
     * Rendition sizes are ints, so Jackson rejects a JSON number beyond int range instead of
     * truncating it.
     */
    private int mp4Size;
    private int webMSize;
    private String userName;
    private String createDate;
    private int views;
    private String title;
    private String description;
    private String projectionType;
    private List<String> tags;
    private int nsfw;
    private int published;
    private String avgColor;
    private boolean hasTransparency;
    private boolean hasAudio;
    private String contentRating;
    /**
     * frameRate is a float, so a fractional rate such as 29.97 keeps its decimals, while numFrames
     * is whole.
     */
    private float frameRate;
    private int numFrames;

    public String getGfyName() {
        return gfyName;
    }

    public String getPosterPngUrl() {
        return posterPngUrl;
    }

    public String getPosterMobileUrl() {
        return posterMobileUrl;
    }

    /**
     * Returns the field that the JSON key mp4Url fills; the getter's name differs from both the
     * key and the setter.
     */
    public String getDesktopMp4Url() {
        return mp4Url;
    }

    public String getMp4MobileUrl() {
        return mp4MobileUrl;
    }

    public String getWebPUrl() {
        return webPUrl;
    }

    public String getGif1mbUrl() {
        return gif1mbUrl;
    }

    public String getGif2mbUrl() {
        return gif2mbUrl;
    }

    public String getGif5mbUrl() {
        return gif5mbUrl;
    }

    @JsonProperty("gfyId")
    public void setGfyId(String gfyId) {
        this.gfyId = gfyId;
    }

    @JsonProperty("gfyName")
    public void setGfyName(String gfyName) {
        this.gfyName = gfyName;
    }

    @JsonProperty("gfyNumber")
    public void setGfyNumber(String gfyNumber) {
        this.gfyNumber = gfyNumber;
    }

    @JsonProperty("width")
    public void setWidth(int width) {
        this.width = width;
    }

    @JsonProperty("height")
    public void setHeight(int height) {
        this.height = height;
    }

    @JsonProperty("posterUrl")
    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    @JsonProperty("pngPosterUrl")
    public void setPosterPngUrl(String posterPngUrl) {
        this.posterPngUrl = posterPngUrl;
    }

    /**
     * These keys also order their words differently from the fields, e.g. mobilePosterUrl fills
     * posterMobileUrl.
     */
    @JsonProperty("mobilePosterUrl")
    public void setPosterMobileUrl(String posterMobileUrl) {
        this.posterMobileUrl = posterMobileUrl;
    }

    @JsonProperty("miniPosterUrl")
    public void setPosterMiniUrl(String posterMiniUrl) {
        this.posterMiniUrl = posterMiniUrl;
    }

    @JsonProperty("thumb100PosterUrl")
    public void setPosterThumb100Url(String posterThumb100Url) {
        this.posterThumb100Url = posterThumb100Url;
    }

    @JsonProperty("mp4Url")
    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    /**
     * The key mobileUrl fills mp4MobileUrl, which getMp4MobileUrl returns, and miniUrl below fills
     * mp4MiniUrl.
     */
    @JsonProperty("mobileUrl")
    public void setMp4MobileUrl(String mp4MobileUrl) {
        this.mp4MobileUrl = mp4MobileUrl;
    }

    @JsonProperty("miniUrl")
    public void setMp4MiniUrl(String mp4MiniUrl) {
        this.mp4MiniUrl = mp4MiniUrl;
    }

    /**
     * The key gifUrl fills gifLargeUrl.
     */
    @JsonProperty("gifUrl")
    public void setGifLargeUrl(String gifLargeUrl) {
        this.gifLargeUrl = gifLargeUrl;
    }

    /**
     * webmUrl and webpUrl differ from their fields only in letter case. Jackson matches names
     * case-sensitively by default, so these annotations are still needed.
     */
    @JsonProperty("webmUrl")
    public void setWebMUrl(String webMUrl) {
        this.webMUrl = webMUrl;
    }

    @JsonProperty("webpUrl")
    public void setWebPUrl(String webPUrl) {
        this.webPUrl = webPUrl;
    }

    @JsonProperty("gif100px")
    public void setGif100pxUrl(String gif100pxUrl) {
        this.gif100pxUrl = gif100pxUrl;
    }

    /**
     * max1mbGif, max2mbGif and max5mbGif fill the sized GIF URLs that getGif1mbUrl, getGif2mbUrl
     * and getGif5mbUrl return.
     */
    @JsonProperty("max1mbGif")
    public void setGif1mbUrl(String gif1mbUrl) {
        this.gif1mbUrl = gif1mbUrl;
    }

    @JsonProperty("max2mbGif")
    public void setGif2mbUrl(String gif2mbUrl) {
        this.gif2mbUrl = gif2mbUrl;
    }

    @JsonProperty("max5mbGif")
    public void setGif5mbUrl(String gif5mbUrl) {
        this.gif5mbUrl = gif5mbUrl;
    }

    @JsonProperty("mp4Size")
    public void setMp4Size(int mp4Size) {
        this.mp4Size = mp4Size;
    }

    /**
     * The key webmSize likewise differs from webMSize only in case.
     */
    @JsonProperty("webmSize")
    public void setWebMSize(int webMSize) {
        this.webMSize = webMSize;
    }

    @JsonProperty("userName")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @JsonProperty("createDate")
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    @JsonProperty("views")
    public void setViews(int views) {
        this.views = views;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("projectionType")
    public void setProjectionType(String projectionType) {
        this.projectionType = projectionType;
    }

    /**
     * Jackson builds the list from a JSON array. A JSON null passes null here, and a missing key
     * leaves tags null, not empty.
     */
    @JsonProperty("tags")
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @JsonProperty("nsfw")
    public void setNsfw(int nsfw) {
        this.nsfw = nsfw;
    }

    @JsonProperty("published")
    public void setPublished(int published) {
        this.published = published;
    }

    /**
     * avgColor keeps the text the host sends, without parsing it.
     */
    @JsonProperty("avgColor")
    public void setAvgColor(String avgColor) {
        this.avgColor = avgColor;
    }

    @JsonProperty("hasTransparency")
    public void setHasTransparency(boolean hasTransparency) {
        this.hasTransparency = hasTransparency;
    }

    @JsonProperty("hasAudio")
    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    @JsonProperty("contentRating")
    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    @JsonProperty("frameRate")
    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    @JsonProperty("numFrames")
    public void setNumFrames(int numFrames) {
        this.numFrames = numFrames;
    }
}
