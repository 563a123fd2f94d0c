/*
 * Identifies a cached entry by a string key plus a width and height. Equality always requires the
 * same key and height, and compares widths only when both are non-negative.
 */
package cache;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

class SizedCacheKey implements CacheKey {
    private String key;
    private int width;
    private int height;

    SizedCacheKey(String key, int width, int height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizedCacheKey)) {
            return false;
        }

        SizedCacheKey sizedCacheKey = (SizedCacheKey) o;
        // a negative width on either side is ignored in the comparison
        if (width >= 0 && sizedCacheKey.width >= 0) {
            return TextUtils.equals(key, sizedCacheKey.key)
                    && width == sizedCacheKey.width
                    && height == sizedCacheKey.height;
        } else {
            return TextUtils.equals(key, sizedCacheKey.key)
                    && height == sizedCacheKey.height;
        }
    }

    @Override
    public int hashCode() {
        // Width is left out of the hash because equal keys can differ in width: key "a" at 100x50
        // and key "a" at -1x50 compare equal, so they must hash alike.
        return ObjectsCompat.hash(key, height);
    }
}
