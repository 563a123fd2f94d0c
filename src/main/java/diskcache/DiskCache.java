/*
 * Declares a key-addressed disk store that writes entries from a bitmap or from a stream with a
 * copy-progress listener, finds them as files, removes them and closes.
 */
package diskcache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

    boolean putBitmap(String key, Bitmap bitmap) throws IOException;

    boolean put(String key, InputStream inputStream, IoUtils.CopyListener progressCallback) throws IOException;

    boolean remove(String key);

    File getFile(String key);

    void close();
}
