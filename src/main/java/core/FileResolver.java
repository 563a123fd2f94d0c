/*
 * Takes the frame at time 0 of a local video with MediaMetadataRetriever and saves it as a JPEG at
 * quality 90. The file name is the video's path with .jpg added, e.g. clip.mp4 gives clip.mp4.jpg.
 */
package core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Derives the poster image of a video file: its first frame, written as a JPEG beside it.
 */
public class FileResolver {

    public static File resolve(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            throw new IOException("Cannot read the video " + videoPath, e);
        } finally {
            // Releasing in finally frees the retriever even when reading fails.
            retriever.release();
        }
        if (frame == null) {
            throw new IOException("No frame in the video " + videoPath);
        }
        // An existing file at this path is overwritten.
        File poster = new File(videoPath + ".jpg");
        try (OutputStream out = new FileOutputStream(poster)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return poster;
    }
}
