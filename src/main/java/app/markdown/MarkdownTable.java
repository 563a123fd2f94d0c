/*
 * Collects header and body rows of cells and prints them as a pipe-delimited Markdown table. print
 * must run after all rows are added. It sizes the column arrays from the widest row span and
 * computes widths and alignments from the headers, then the body. It then writes the header rows,
 * the dash alignment row and the body rows, in that order. Column widths include one space of
 * padding on each side of a cell, so every printed cell, spanning or not, takes up its width plus
 * one pipe.
 */
package app.markdown;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

public class MarkdownTable {

	private final List<List<MarkdownTableCell>> headerRows = new LinkedList<>();
	private final List<List<MarkdownTableCell>> bodyRows = new LinkedList<>();
	/**
	 * Sized and filled by print; shared by the width pass and the write pass.
	 */
	private int columnCount;
	private int[] columnWidths;
	private Alignment[] alignments;
	private boolean firstRow = true;

	/**
	 * Widens columns so each cell fits. A column's alignment is the last non-left alignment among
	 * the cells that start in it. Span example: a 2-column span needing 10 over widths 4 and 3 has
	 * extra 3; each column gets 1, and the remainder 1 goes to the first, giving 6 and 4.
	 */
	private void computeWidths(final List<List<MarkdownTableCell>> rows, boolean computeSpans) {
		for (final List<MarkdownTableCell> currentRow : rows) {
			int currentColumn = 0;
			for (final MarkdownTableCell cell : currentRow) {
				if (cell.getAlignment() != Alignment.LEFT) {
					alignments[currentColumn] = cell.getAlignment(); // Last non-left alignment
				}
				if (computeSpans && cell.getColspan() != 1) {
					// Determine the size of the current span and determine if it needs to be widened.
					int currentWidth = 0;
					for (int index = currentColumn; index < currentColumn + cell.getColspan();
						 index++) {
						currentWidth += columnWidths[index];
					}

					final int requiredWidth = cell.getRequiredWidth();
					// Average the extra width required
					if (requiredWidth > currentWidth) {
						final int extraWidth = requiredWidth - currentWidth;
						final int colExtra = extraWidth / cell.getColspan();
						final int extraWidthRemainder = extraWidth % cell.getColspan();
						// Distribute the extra width over the spanned columns
						for (int index = 0; index < cell.getColspan(); index++) {
							final int extraColWidth = index < extraWidthRemainder ? 1 : 0;
							columnWidths[index + currentColumn] += extraColWidth + colExtra;
						}
					}
				} else {
					// Without computeSpans, a spanning cell only widens its first column.
					columnWidths[currentColumn] =
							Math.max(columnWidths[currentColumn], cell.getRequiredWidth());
				}

				// Cells are placed left to right, each taking colspan columns; columnCount is the
				// widest row span, so the index stays in range.
				currentColumn += cell.getColspan();
			}
		}
	}

	private int cellSpan(final List<MarkdownTableCell> cell) {
		int colSpan = 0;
		for (final MarkdownTableCell subCell : cell) {
			colSpan += subCell.getColspan();
		}
		return colSpan;
	}

	/**
	 * The newline goes before every row but the first, so the table ends without a trailing
	 * newline.
	 */
	private void writeRowSeparator(final PrintWriter writer) {
		if (firstRow) {
			firstRow = false;
		} else {
			writer.println();
		}
	}

	private void writeAlignmentRow(final PrintWriter writer, final boolean indent) {
		writeRowSeparator(writer);
		int currentColumn = 0;
		boolean hasNonLeftAlignment = false;

		// Colons are written only if some column is not left-aligned; otherwise every column gets
		// the plain " --- " form.
		for (int index = 0; index < columnCount; index++) {
			if (alignments[index] != Alignment.LEFT) {
				hasNonLeftAlignment = true;
				break;
			}
		}

		if (indent) {
			writer.write("    ");
		}

		writer.write('|');

		while (currentColumn < columnCount) {
			final int columnWidth = columnWidths[currentColumn];
			// Each dash cell is exactly the column width long, matching the padded body cells.
			final int expectedLength = columnWidth - 2; // No leading/trailing whitespace

			if (hasNonLeftAlignment) {
				final Alignment currentAlignment = alignments[currentColumn];

				// Left gives ":--- ", center ":---:", right " ---:".
				writer.write(currentAlignment == Alignment.RIGHT ? ' ' : ':');
				TextPadding.writeRepeated(writer, '-', expectedLength);
				writer.write(currentAlignment == Alignment.LEFT ? ' ' : ':');
			} else {
				writer.write(' ');
				TextPadding.writeRepeated(writer, '-', expectedLength);
				writer.write(' ');
			}

			writer.write('|');
			currentColumn++;
		}
	}

	private void writeRows(final PrintWriter writer, final List<List<MarkdownTableCell>> rows,
						   boolean computeSpans, final boolean indent) {
		for (final List<MarkdownTableCell> currentRow : rows) {
			int currentColumn = 0;
			writeRowSeparator(writer);
			if (indent) {
				writer.write("    ");
			}
			writer.write('|');

			for (final MarkdownTableCell cell : currentRow) {
				final Alignment alignment = alignments[currentColumn];
				if (computeSpans && cell.getColspan() != 1) {
					// Determine the size of the current span and add some spaces if needed.
					int currentWidth = 0;
					for (int i = currentColumn; i < currentColumn + cell.getColspan(); i++) {
						currentWidth += columnWidths[i];
					}

					// Padded to the summed width, then followed by colspan pipes, so the row keeps
					// the same character count as unspanned rows.
					TextPadding.writePaddedSpaces(writer, String.format(" %s ", cell.getContents()), currentWidth,
							alignment.getValue());
					TextPadding.writeRepeated(writer, '|', cell.getColspan());
				} else {
					TextPadding.writePaddedSpaces(writer, String.format(" %s ", cell.getContents()),
							columnWidths[currentColumn], alignment.getValue());

					writer.write('|');
					// Without computeSpans, the spanned columns after the first are filled with
					// spaces and pipes.
					if (cell.getColspan() > 1) {
						for (int index = currentColumn + 1; index < currentColumn + cell.getColspan(); index++) {
							TextPadding.writeRepeated(writer, ' ', columnWidths[index]);
							writer.write('|');
						}
					}
				}
				currentColumn += cell.getColspan();
			}
		}
	}

	// Public interface.

	public List<MarkdownTableCell> addBodyRow() {
		final List<MarkdownTableCell> row = new LinkedList<>();
		bodyRows.add(row);
		return row;
	}

	public List<MarkdownTableCell> addHeaderRow() {
		final List<MarkdownTableCell> row = new LinkedList<>();
		headerRows.add(row);
		return row;
	}

	public int getColumnCount() {
		int maxColumnCount = 0;
		for (final List<MarkdownTableCell> headerRow : headerRows) {
			maxColumnCount = Math.max(maxColumnCount, cellSpan(headerRow));
		}
		for (final List<MarkdownTableCell> bodyRow : bodyRows) {
			maxColumnCount = Math.max(maxColumnCount, cellSpan(bodyRow));
		}
		return maxColumnCount;
	}

	public void print(final PrintWriter writer, boolean computeSpans, boolean indent) {
		// Recomputed on each call, so rows added later are included in the next print.
		columnCount = getColumnCount();
		columnWidths = new int[columnCount];
		alignments = new Alignment[columnCount];
		for (int i = 0; i < columnCount; i++) {
			alignments[i] = Alignment.LEFT;
		}

		computeWidths(headerRows, computeSpans);
		computeWidths(bodyRows, computeSpans);

		// Reset so a reprint also starts without a leading newline.
		firstRow = true;
		writeRows(writer, headerRows, computeSpans, indent);
		writeAlignmentRow(writer, indent);
		writeRows(writer, bodyRows, computeSpans, indent);
	}

	public enum Alignment {
		/**
		 * These values match TextPadding placement: negative for left, zero for center, positive
		 * for right.
		 */
		LEFT(-1), CENTER(0), RIGHT(1);

		private final int value;

		Alignment(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
