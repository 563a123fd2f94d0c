/*
 * Joins media files on disk. mergeFiles appends raw files into one. combineMovies puts the first
 * track of each of two files into one MP4 with mp4parser, and can trim the tail of the longer
 * track through cropPair. Output goes through ChunkedByteChannel, which collects writes in a
 * 1,000,000-byte buffer before passing them to the file stream. Inputs are deleted only after a
 * checked success. Failures are swallowed and leave the inputs in place.
 */
package app.media2;

import androidx.core.util.Pair;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import app.lists.ListUtils;
import org.apache.commons.lang3.StringUtils;
import app.util5.FileUtils;
import app.util5.RemoteConfig;

public class VideoTrimmer {

    /**
     * A single write larger than the whole buffer flushes what is buffered and then throws
     * BufferOverflowException.
     */
    private static class ChunkedByteChannel implements WritableByteChannel {
        private boolean open = true;
        private final byte[] buffer = new byte[1_000_000];
        private final OutputStream out;
        private final ByteBuffer byteBuffer;

        private ChunkedByteChannel(OutputStream out) {
            this.out = out;
            byteBuffer = ByteBuffer.wrap(buffer);
        }

        /**
         * Writes bytes from 0 up to the current position and does not reset it, so the caller must
         * clear the buffer. IOException is rethrown unchecked because write and close here declare
         * no checked exceptions.
         */
        private void flushBuffer(){
            try {
                out.write(buffer, 0, byteBuffer.position());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            // Only flushes the buffer. The caller closes the underlying stream afterwards.
            flushBuffer();
            open = false;
        }

        @Override
        public int write(ByteBuffer src) {
            int remaining = src.remaining();
            // Flushes only when src does not fit. For example, with 999,500 bytes buffered, an
            // 800-byte src flushes those bytes, clears the buffer and then stores the 800.
            if (remaining > byteBuffer.remaining()) {
                flushBuffer();
                ((Buffer) byteBuffer).clear();
                if (remaining > byteBuffer.remaining()) {
                    throw new BufferOverflowException();
                }
            }
            byteBuffer.put(src);
            return remaining;
        }
    }

    /**
     * startTime and endTime are the durations in seconds of track1 and track2, as passed by
     * combineMovies, not a time range. Both tracks are wrapped at full length, and then trailing
     * samples are removed from the longer one.
     */
    private static Pair<Track, Track> cropPair(Track track1, Track track2, double startTime, double endTime) {
        final Track track1Cropped;
        final Track track2Cropped;

        track1Cropped = new CroppedTrack(track1, 0, track1.getSamples().size());
        track2Cropped = new CroppedTrack(track2, 0, track2.getSamples().size());
        double diff = (endTime - startTime);
        if (diff == 0) {
            return new Pair<>(track1Cropped, track2Cropped);
        }
        // the longer of the two tracks loses trailing samples
        boolean trimFirst = false;
        // A negative difference means track1 is longer, so it is the one trimmed.
        if (diff < 0) {
            trimFirst = true;
            diff *= -1;
        }
        Track shouldTrim = trimFirst ? track1Cropped : track2Cropped;
        long samplesToSkipTotal = 0;
        // Walks back from the last sample, dropping each one whose duration in seconds is no
        // greater than the remaining gap. For example, with a gap of 0.05 s and samples of 0.021
        // s, two are dropped and 0.008 s remains. The trimmed track never ends shorter than the
        // other.
        for (int i = shouldTrim.getSampleDurations().length - 1; i > -1 && !((double) shouldTrim.getSampleDurations()[i] / shouldTrim.getTrackMetaData().getTimescale() > diff); i--) {
            double currentDuration = (double) shouldTrim.getSampleDurations()[i] / shouldTrim.getTrackMetaData().getTimescale();
            diff -= currentDuration;
            samplesToSkipTotal++;
        }
        // A gap smaller than the last sample leaves both tracks untrimmed.
        if (samplesToSkipTotal == 0) {
            return new Pair<>(track1Cropped, track2Cropped);
        }
        // The end index drops exactly samplesToSkipTotal trailing samples.
        CroppedTrack trimmedTrack = new CroppedTrack(shouldTrim, 0, shouldTrim.getSamples().size() - samplesToSkipTotal);
        return trimFirst ? new Pair<>(trimmedTrack, track2Cropped) : new Pair<>(track1Cropped, trimmedTrack);

    }

    /**
     * Appends the sources in list order. The sources are deleted in finally only if every copy
     * succeeded.
     */
    public static void mergeFiles(List<String> sourceFiles, String destFileName) {
        boolean copied = false;
        try {

            if (ListUtils.isEmpty(sourceFiles)) {
                return;
            }
            // The expected length is the existing destination plus every source. For example, an
            // empty destination and sources of 10 and 20 bytes give 30.
            long expectedLength = new File(destFileName).length();
            for (String path : sourceFiles) {
                expectedLength += new File(path).length();
                FileUtils.copyFileAppend(path, destFileName);
            }
            copied = new File(destFileName).length() == expectedLength;
            if (!copied) {
                // On a length mismatch the whole destination is deleted, including any content it
                // had before.
                FileUtils.deleteFile(destFileName);
            }

        } catch (Throwable error) {
            // ignored
        } finally {
            if (copied) {
                FileUtils.deleteFiles(sourceFiles);
            }
        }


    }

    /**
     * Both inputs are deleted in finally only when the call succeeds. A blank videoFileName just
     * moves the audio file.
     * A build that fails leaves its movie null, and the outer catch then ends the call.
     */
    public static void combineMovies(String audioFileName, String videoFileName, String destFileName) {
        boolean combined = false;
        try {

            if (StringUtils.isBlank(videoFileName)) {
                // combined stays false here, so finally deletes nothing, and the moved file is now
                // the destination.
                FileUtils.moveFile(audioFileName, destFileName);
                return;
            }

            Movie audioMovie = null;
            try {
                audioMovie = MovieCreator.build(audioFileName);
            } catch (Throwable error) {
                // ignored
            }

            Movie videoMovie = null;
            try {
                videoMovie = MovieCreator.build(videoFileName);
            } catch (Throwable error) {
                // ignored
            }

            // The track named audioTrack is the first track of the movie built from videoFileName,
            // and videoTrack below is the first track of the audioFileName movie.
            List<Track> audioTracks = videoMovie.getTracks();

            Track audioTrack = audioTracks.get(0);

            List<Track> videoTracks = audioMovie.getTracks();

            Track videoTrack = videoTracks.get(0);

            Movie combinedMovie = new Movie();

            // RemoteConfig's isSadfvv flag decides whether the tracks are trimmed to matching
            // lengths.
            final boolean combineSafe = RemoteConfig.getInstance().isSadfvv();

            if (combineSafe) {
                double audioSum = 0;
                // Durations are summed in timescale units, and dividing by the timescale below
                // turns them into seconds.
                for (long duration : audioTrack.getSampleDurations()) {
                    audioSum += duration;
                }
                double videoSum = 0;
                for (long duration : videoTrack.getSampleDurations()) {
                    videoSum += duration;
                }
                // The track named videoTrack goes in as cropPair's first track, so in both
                // branches it is added before the one named audioTrack.
                Pair<Track, Track> croppedPair = cropPair(videoTrack, audioTrack, videoSum / videoTrack.getTrackMetaData().getTimescale(), audioSum / audioTrack.getTrackMetaData().getTimescale());
                combinedMovie.addTrack(croppedPair.first);
                combinedMovie.addTrack(croppedPair.second);
            } else {


                // The tracks are copied at full length with no length matching.
                Track croppedVideoTrack = new CroppedTrack(videoTrack, 0, videoTrack.getSamples().size());
                combinedMovie.addTrack(croppedVideoTrack);

                Track croppedAudioTrack = new CroppedTrack(audioTrack, 0, audioTrack.getSamples().size());
                combinedMovie.addTrack(croppedAudioTrack);

            }

            // The whole MP4 box tree is built in memory before any bytes are written.
            Container out = new DefaultMp4Builder().build(combinedMovie);

            FileOutputStream fos = new FileOutputStream(destFileName);
            ChunkedByteChannel chunkedFWC = new ChunkedByteChannel(fos);
            boolean written = true;
            try {
                out.writeContainer(chunkedFWC);
            } catch (Throwable error) {
                written = false;
            }
            try {
                // Closing the channel flushes its buffered bytes, so it must happen before the
                // stream closes on the next lines.
                chunkedFWC.close();
            } catch (Throwable error) {
                written = false;
            }
            fos.close();
            if (!written) {
                // A write or flush failure deletes the partial output, so the destination is
                // either complete or missing.
                FileUtils.deleteFile(destFileName);
            }
            combined = written;


        } catch (Throwable error) {
            // ignored
        } finally {
            // Both inputs are deleted only after the write succeeded.
            if (combined) {
                FileUtils.deleteFile(videoFileName);
                FileUtils.deleteFile(audioFileName);
            }
        }
    }

}
