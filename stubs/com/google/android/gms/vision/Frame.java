// Stand-in for Play services Vision's Frame: an image handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
