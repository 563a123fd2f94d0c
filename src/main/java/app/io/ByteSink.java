/*
 * Random-access output target that writes a buffer slice, flushes, closes, seeks and resizes;
 * seeking and resizing may throw IllegalAccessException.
 */
package app.io;

import java.io.IOException;

public interface ByteSink {
    void write(byte[] buffer, int offset, int length) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    void seek(long offset) throws IOException, IllegalAccessException;

    void setLength(long length) throws IOException, IllegalAccessException;
}
