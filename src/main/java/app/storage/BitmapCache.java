/*
 * Declares a cache keyed by string id that gives each id a file, reports whether an id is present,
 * stores content from a stream or a Bitmap, and can be closed.
 */
package app.storage;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface BitmapCache {
	File fileFor(String id);

	boolean contains(String id);

	boolean putStream(String id, InputStream stream, IoUtils.CopyListener callback) throws IOException;

	boolean putBitmap(String id, Bitmap bitmap) throws IOException;

	void close();
}
