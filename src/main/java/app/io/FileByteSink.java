/*
 * Writes download bytes to a file opened read-write, through a buffered stream on the file's
 * descriptor. Seeks and length changes go straight to the RandomAccessFile. The Factory always
 * reports ready and opens a new sink for each file.
 */
package app.io;

import app.download.DownloadContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileByteSink implements ByteSink {

    public static class Factory implements DownloadContext.PathVerifier {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public ByteSink open(File downloadFile) throws IOException {
            return new FileByteSink(downloadFile);
        }
    }

    
    private final RandomAccessFile file;
    private final FileDescriptor fileDescriptor;
    private final BufferedOutputStream out;

    FileByteSink(File downloadFile) throws IOException {
        this.file = new RandomAccessFile(downloadFile, "rw");
        fileDescriptor =  this.file.getFD();
        // The stream shares the file descriptor, and therefore the file position, with the
        // RandomAccessFile.
        out = new BufferedOutputStream(new FileOutputStream(this.file.getFD()));
    }

    @Override
    public void setLength(long length) throws IOException {
        file.setLength(length);
    }

    @Override
    public void flush() throws IOException {
        // Buffered bytes go to the descriptor first, then sync forces them to storage, so the data
        // is on disk when this returns.
        this.out.flush();
        this.fileDescriptor.sync();
    }

    @Override
    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    @Override
    public void close() throws IOException {
        out.close();
        file.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
         out.write(buffer, offset, length);
    }

}
