/*
 * Static helpers that write text padded with a fill character to a target width, and that repeat a
 * character or string. Text at or over the target width is written as is, never cut, so a long
 * cell simply overflows its column.
 */
package app.markdown;

import java.io.PrintWriter;

public class TextPadding {

	public static void writePadded(final PrintWriter writer,
								   final String text,
								   final int desiredSize,
								   final char padChar,
								   final int placement) {
		if (text.length() < desiredSize) {
			final int diff = desiredSize - text.length();
			// An odd difference puts the extra character on the right: "ab" padded to 5 gets one
			// character on the left and two on the right.
			if (placement == 0) { // Center
				final int amount = diff / 2;
				final int rightPad = diff % 2 != 0 ? amount + 1 : amount;
				writeRepeated(writer, padChar, amount);
				writer.write(text);
				writeRepeated(writer, padChar, rightPad);
			} else if (placement < 0) { // Left
				writer.write(text);
				writeRepeated(writer, padChar, diff);
			} else { // Right
				writeRepeated(writer, padChar, diff);
				writer.write(text);
			}
		} else {
			writer.write(text);
		}
	}

	public static void writePaddedSpaces(final PrintWriter writer,
										 final String text,
										 final int desiredSize,
										 final int placement) {
		writePadded(writer, text, desiredSize, ' ', placement);
	}

	public static String repeatChar(final char c, final int amount) {
		return repeatString(String.valueOf(c), amount);
	}

	public static String repeatString(final String bit, final int amount) {
		// Zero or negative amounts give an empty string; writeRepeated likewise writes nothing for
		// them.
		if (amount < 1) {
			return "";
		}

		final StringBuilder builder = new StringBuilder();
		for (int index = 0; index < amount; index++) {
			builder.append(bit);
		}
		return builder.toString();
	}

	public static void writeRepeated(final PrintWriter writer,
									 final char c,
									 final int amount) {
		for (int i = 0; i < amount; i++) {
			writer.write(c);
		}
	}
}
