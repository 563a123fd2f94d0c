package app.text2;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 * <p>
 * <strong>NOTE:</strong> This implementation, as an alternative to {@link java.io.StringWriter},
 * provides an <strong>un-synchronized</strong> {@link Writer} similar to that of {@link java.io.CharArrayWriter}
 * or {@link java.io.ByteArrayOutputStream}.
 * </p>
 * <p>
 * This implementation ignores the flush and close methods, as if already closed.
 * </p>
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /**
     * The builder to use.
     */
    private final StringBuilder builder;

    /**
     * Constructs a new instance with the specified capacity.
     *
     * @param capacity The initial capacity of the underlying {@link StringBuilder}
     */
    public StringBuilderWriter(final int capacity) {
        // A negative capacity makes StringBuilder throw NegativeArraySizeException.
        builder = new StringBuilder(capacity);
    }

    /**
     * Appends a character to this Writer.
     */
    @Override
    public Writer append(final char value) {
        builder.append(value);
        return this;
    }

    /**
     * Appends a CharSequence to this Writer.
     */
    @Override
    public Writer append(final CharSequence value) {
        // Unlike write(String), a null here appends the text "null", as StringBuilder does.
        builder.append(value);
        return this;
    }

    /**
     * Appends a portion of a CharSequence to the {@link StringBuilder}.
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        builder.append(value, start, end);
        return this;
    }

    /**
     * This method ignores any calls made to it.
     */
    @Override
    public void close() {
    }

    /**
     * This method ignores any calls made to it.
     */
    @Override
    public void flush() {
    }

    /**
     * Gets the contents of this writer.
     *
     * @return The contents of the composed string as a String
     */
    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void write(final String value) {
        // A null string is ignored rather than throwing.
        if (value != null) {
            builder.append(value);
        }
    }

    @Override
    public void write(final char[] value, final int offset, final int length) {
        // A null array is ignored. An out-of-range offset or length throws
        // IndexOutOfBoundsException from StringBuilder. Writer's write(int) and write(char[])
        // route through this method.
        if (value != null) {
            builder.append(value, offset, length);
        }
    }

}
