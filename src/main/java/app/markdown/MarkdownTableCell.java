/*
 * Holds one table cell's text, alignment and column span, normalized so the table code can rely on
 * them. Contents are never null, and newlines become spaces so the cell stays on one row. Colspan
 * is at least 1, and a null alignment is rejected with IllegalArgumentException. Equality and
 * hashing cover all three fields.
 */
package app.markdown;

public class MarkdownTableCell {

	private MarkdownTable.Alignment alignment = MarkdownTable.Alignment.LEFT;
	private String contents = "";
	private int colspan = 1;

	public MarkdownTableCell() {
		this("", MarkdownTable.Alignment.LEFT, 1);
	}

	public MarkdownTableCell(final String contents, final MarkdownTable.Alignment alignment,
							 final int colspan) {
		setContents(contents);
		setAlignment(alignment);
		setColspan(colspan);
	}

	public MarkdownTable.Alignment getAlignment() {
		return alignment;
	}

	public int getColspan() {
		return colspan;
	}

	public String getContents() {
		return contents;
	}

	public int getRequiredWidth() {
		// Two extra for the space on each side that MarkdownTable writes around the contents.
		return contents.length() + 2;
	}

	public void setAlignment(final MarkdownTable.Alignment alignment) {
		if (alignment == null) {
			throw new IllegalArgumentException("Alignment cannot be null");
		}
		this.alignment = alignment;
	}

	public void setColspan(final int colspan) {
		// Zero or negative spans become 1.
		this.colspan = colspan < 1 ? 1 : colspan;
	}

	public void setContents(final String contents) {
		this.contents = contents != null ? contents : "";
		this.contents = this.contents.replace("\n", " ");
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final MarkdownTableCell that = (MarkdownTableCell) o;

		if (colspan != that.colspan) {
			return false;
		}
		if (alignment != that.alignment) {
			return false;
		}
		return contents.equals(that.contents);
	}

	@Override
	public int hashCode() {
		int result = alignment.hashCode();
		result = 31 * result + contents.hashCode();
		result = 31 * result + colspan;
		return result;
	}

	@Override
	public String toString() {
		return "MarkdownTableCell{" +
				"colspan=" + colspan +
				", alignment=" + alignment +
				", contents='" + contents + '\'' +
				'}';
	}
}
