// Stand-in for Play services Vision's TextRecognizer.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

/**
 * No recognition model is present here, so it finds no text in any frame.
 */
public class TextRecognizer {

    private TextRecognizer() {
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
