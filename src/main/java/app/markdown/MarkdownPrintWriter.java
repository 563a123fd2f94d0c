/*
 * Wraps a PrintWriter to lay out Markdown text in blocks and to add a chosen suffix after every
 * newline. Each write first goes through beginWrite. That step may write the suffix once up front,
 * nests automatically on first use, and puts a blank line between output at a new nesting depth
 * and the output before it. Strings and char arrays that may hold newlines are split into lines
 * while writeLineLock is held, so the nested write calls fall through to the plain PrintWriter
 * path instead of splitting again.
 */
package app.markdown;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantLock;

public final class MarkdownPrintWriter extends PrintWriter {
	/**
	 * Current nesting depth; unnest never takes it below zero.
	 */
	private int log10MaxNestedness = 0;
	/**
	 * Depth at which the last block began; -1 forces the next write to start a new block.
	 */
	private int lastLog10NestedLevel = -1;
	/**
	 * Set when beginWrite nested automatically at depth 0, so the next explicit nest undoes that
	 * first.
	 */
	private boolean unnestRequired = false;
	/**
	 * True until the first block starts, which keeps output from opening with blank lines.
	 */
	private boolean firstBlockWritten = true;
	/**
	 * Backing buffer when built by withCapacity; toString reads it.
	 */
	private StringWriter temp = null;
	/**
	 * Held while text is split into lines or the suffix is written; the isLocked checks turn
	 * nested writes into plain writes, so a suffix is never written twice or recursively.
	 */
	private final ReentrantLock writeLineLock = new ReentrantLock();
	private String lineSuffix = null;
	/**
	 * When true, the suffix is also written once before the next output, then this is cleared.
	 */
	private boolean emitPrefixAfterLine = true;

	// Constructors.

	public MarkdownPrintWriter(final OutputStream out, final boolean autoFlush) {
		super(out, autoFlush);
	}

	public MarkdownPrintWriter(final Writer out) {
		super(out);
	}

	public MarkdownPrintWriter(final Writer out, final boolean autoFlush) {
		super(out, autoFlush);
	}

	public static MarkdownPrintWriter withCapacity(final int capacity) {
		final StringWriter backing = new StringWriter(capacity);
		final MarkdownPrintWriter mdWriter = new MarkdownPrintWriter(backing);
		// Keeping the buffer lets toString return the text written so far.
		mdWriter.temp = backing;
		return mdWriter;
	}

	private void flushSuffix() {
		if (lineSuffix == null) {
			return;
		}

		// Suffix writing is already in progress further up the call stack; writing here would
		// duplicate it.
		if (writeLineLock.isLocked()) {
			return;
		}

		writeLineLock.lock();
		try {
			writeSuffix();
		} finally {
			writeLineLock.unlock();
		}
	}

	private void maybeFlushPrefix() {
		if (!emitPrefixAfterLine) {
			return;
		}

		if (lineSuffix == null) {
			return;
		}

		if (writeLineLock.isLocked()) {
			return;
		}

		writeLineLock.lock();
		try {
			writeSuffix();
		} finally {
			writeLineLock.unlock();
		}

		// Cleared only after a real write, so a call made while the lock is held leaves the prefix
		// pending.
		emitPrefixAfterLine = false;
	}


	private void beginWrite() {
		maybeFlushPrefix();

		// First write at depth 0: nest to depth 1 and remember to undo it, so plain writes still
		// form a block.
		if (log10MaxNestedness == 0) {
			nest();
			unnestRequired = true;
		}

		// The depth changed, or unnest reset it, so a new block begins: two newlines give a blank
		// line before it, except for the very first block.
		if (lastLog10NestedLevel != log10MaxNestedness) {
			lastLog10NestedLevel = log10MaxNestedness;
			if (firstBlockWritten) {
				firstBlockWritten = false;
			} else {
				println(); // Start line on new child.
				println();
			}
		}
	}

	private void writeSuffix() {
		super.write(lineSuffix, 0, lineSuffix.length());
	}

	private void writeStringLines(final String str, final int off, final int len) {
		writeLineLock.lock();
		try {
			int lastIndex = off;
			int charIndex = off;

			// With the lock held, each write call here goes straight to PrintWriter. Example:
			// "a\nb" with suffix "> " writes "a\n", then "> ", then "b".
			while (charIndex < off + len) {
				final char c = str.charAt(charIndex);
				if (c == '\n') {
					// Write up to and including this newline.
					write(str, lastIndex, charIndex - lastIndex + 1);
					writeSuffix();
					lastIndex = charIndex + 1;
				}
				charIndex++;
			}

			if (lastIndex < off + len) {
				// Write any characters left over if we're not at the end of str.
				write(str, lastIndex, off + len - lastIndex);
			}

		} finally {
			writeLineLock.unlock();
		}
	}

	/**
	 * Same splitting as writeStringLines, for a char array slice.
	 */
	private void writeCharLines(final char[] chars, final int off, final int len) {
		writeLineLock.lock();
		try {
			int lastIndex = off;
			int charIndex = off;

			while (charIndex < off + len) {
				final char c = chars[charIndex];
				if (c == '\n') {
					// Write up to and including this newline.
					write(chars, lastIndex, charIndex - lastIndex + 1);
					writeSuffix();
					lastIndex = charIndex + 1;
				}
				charIndex++;
			}

			if (lastIndex < off + len) {
				write(chars, lastIndex, off + len - lastIndex);
			}

		} finally {
			writeLineLock.unlock();
		}
	}

	// Public API.

	public void unnest() {
		log10MaxNestedness -= log10MaxNestedness <= 0 ? 0 : 1;
		// Forces the next write to open a new block even if the depth is unchanged.
		lastLog10NestedLevel = -1;
	}

	public MarkdownPrintWriter withSuffix(final String suffix) {
		this.lineSuffix = suffix;
		this.emitPrefixAfterLine =
				true;
		return this;
	}

	public MarkdownPrintWriter withSuffixFlag(final String suffix, final boolean afterFirstNewline) {
		this.lineSuffix = suffix;
		// When afterFirstNewline is true, the suffix appears only after newlines, never before the
		// first output.
		this.emitPrefixAfterLine = !afterFirstNewline;
		return this;
	}

	public void nest() {
		if (unnestRequired) {
			unnestRequired = false;
			// Example: the first write auto-nests to 1; an explicit nest then drops back to 0 and
			// rises to 1, not 2.
			unnest();
		}

		++log10MaxNestedness;
	}

	public void printNested(final Object obj) {
		nest();
		print(obj);
		unnest();
	}

	@Override
	public void println() {
		maybeFlushPrefix();
		super.println();
		// The suffix follows the line separator, so the next line starts with it.
		flushSuffix();
	}

	@Override
	public String toString() {
		if (temp != null) {
			// Flushing pushes pending output into the buffer before it is read.
			flush();
			return temp.toString();
		} else {
			return super.toString();
		}
	}

	@Override
	public void write(final int c) {
		beginWrite();
		super.write(c);
		if (c == '\n') {
			flushSuffix();
		}
	}

	@Override
	public void write(final String str, final int off, final int len) {
		if (len == 0) {
			return;
		}
		beginWrite();
		// The lock check sends the nested calls from writeStringLines to the plain path.
		if (lineSuffix != null && (str.indexOf('\n') != -1) && !writeLineLock.isLocked()) {
			writeStringLines(str, off, len);
		} else {
			super.write(str, off, len);
		}
	}

	@Override
	public void write(final char[] buf, final int off, final int len) {
		if (len == 0) {
			return;
		}
		beginWrite();
		// There is no newline check here; writeCharLines writes slices without newlines unchanged.
		if (lineSuffix != null && !writeLineLock.isLocked()) {
			writeCharLines(buf, off, len);
		} else {
			super.write(buf, off, len);
		}
	}
}
