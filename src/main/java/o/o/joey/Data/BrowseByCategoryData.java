/*
 * A plain holder passed between screens as a Parcelable. writeToParcel and the Parcel constructor
 * must handle name, iconRes, colorRes and flair in the same order, or the fields come back
 * swapped.
 */
package o.o.joey.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category of a browse-by-category screen: its label, icon and background drawables, and the
 * flair or query its listing searches for. Trending categories have no drawables (0).
 */
public class BrowseByCategoryData implements Parcelable {

    public String name;
    public int iconRes;
    public int colorRes;
    public String flair;

    public BrowseByCategoryData(String name, int iconRes, int colorRes, String flair) {
        this.name = name;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.flair = flair;
    }

    /**
     * Note the argument order: flair comes first, the reverse of the main constructor, and both
     * drawables are set to 0.
     */
    public BrowseByCategoryData(String flair, String name) {
        this(name, 0, 0, flair);
    }

    protected BrowseByCategoryData(Parcel in) {
        name = in.readString();
        iconRes = in.readInt();
        colorRes = in.readInt();
        flair = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(iconRes);
        dest.writeInt(colorRes);
        dest.writeString(flair);
    }

    @Override
    public int describeContents() {
        // None of the fields hold file descriptors.
        return 0;
    }

    public static final Creator<BrowseByCategoryData> CREATOR = new Creator<BrowseByCategoryData>() {
        @Override
        public BrowseByCategoryData createFromParcel(Parcel in) {
            return new BrowseByCategoryData(in);
        }

        @Override
        public BrowseByCategoryData[] newArray(int size) {
            return new BrowseByCategoryData[size];
        }
    };
}
