/*
 * Holds one title string, set by the constructor and read by getTitle.
 */
package app.holder;

public class TitleHolder {
    String title;

    public TitleHolder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
