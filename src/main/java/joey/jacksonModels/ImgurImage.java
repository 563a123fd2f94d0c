/*
 * Holds metadata for one Imgur image, filled by Jackson from JSON with unknown fields ignored;
 * each getter and setter pair is bound to the same JSON name, with prefer_video mapping to
 * preferVideo. The URL methods join a fixed image host, the hash and the extension, so ext is
 * expected to carry its leading dot. When preferVideo is set, the playback extension and image URL
 * switch to .mp4, while the original URL always keeps ext.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgurImage {
    private String hash;
    private String title;
    private String description;
    private int width;
    private int height;
    private long size;
    private String ext;
    private boolean animated;
    private boolean preferVideo;
    private boolean looping;

    @JsonProperty("animated")
    public boolean getAnimated() {
        return animated;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("ext")
    public String getExt() {
        return ext;
    }

    @JsonProperty("hash")
    public String getHash() {
        return hash;
    }

    @JsonProperty("height")
    public int getHeight() {
        return height;
    }

    @JsonProperty("looping")
    public boolean getLooping() {
        return looping;
    }

    @JsonProperty("prefer_video")
    public boolean getPreferVideo() {
        return preferVideo;
    }

    /**
     * Returns ".mp4" whenever preferVideo is true, whatever ext holds.
     */
    public String getPlaybackExtension(){
        return preferVideo ? ".mp4" : getExt();
    }

    public String getImageUrl(){
        // Example: hash "abc", ext ".gif" and preferVideo true give a URL ending in "abc.mp4";
        // with preferVideo false it ends in "abc.gif".
        return "https://i.imgur.com/" + getHash() + (preferVideo ? ".mp4" : getExt());
    }

    @JsonProperty("size")
    public long getSize() {
        return size;
    }

    /**
     * Inserts a size letter between hash and extension, "b" when large and "s" otherwise; hash
     * "abc" with ext ".gifv" and large true ends in "abcb.jpg".
     */
    public String getThumbnailUrl(boolean large){
        String ext = getExt();

        // animated formats get a static jpg thumbnail
        if (StringUtils.equalsAnyIgnoreCase(ext, ".gif", ".gifv", ".mp4"))
            ext = ".jpg";

        if(large)
            return "https://i.imgur.com/" + getHash() + "b" + ext;

        return "https://i.imgur.com/" + getHash() + "s" + ext;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    public String getOriginalUrl(){
        // Ignores preferVideo, so an animated image keeps its own extension here.
        return "https://i.imgur.com/" + getHash() + getExt();
    }

    @JsonProperty("width")
    public int getWidth() {
        return width;
    }

    /**
     * Setters repeat the getters' JSON names so Jackson reads the same keys it writes.
     */
    @JsonProperty("animated")
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("ext")
    public void setExt(String ext) {
        this.ext = ext;
    }

    @JsonProperty("hash")
    public void setHash(String hash) {
        this.hash = hash;
    }

    @JsonProperty("height")
    public void setHeight(int height) {
        this.height = height;
    }

    @JsonProperty("looping")
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @JsonProperty("prefer_video")
    public void setPreferVideo(boolean preferVideo) {
        this.preferVideo = preferVideo;
    }

    @JsonProperty("size")
    public void setSize(long size) {
        this.size = size;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("width")
    public void setWidth(int width) {
        this.width = width;
    }

}
