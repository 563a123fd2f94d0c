/*
 * Orders strings such as file names so that "a2" sorts before "a10". compare splits each string
 * into alternating runs of digits and non-digits with chunkAt and compares the runs in pairs.
 */
package app.util5;

import java.util.Comparator;

/*
 * Compares strings chunk by chunk, ordering runs of digits by their numeric
 * value and all other runs lexicographically.
 */

public class NaturalOrderComparator implements Comparator<String> {
	
	/**
	 * Returns the longest run that starts at marker and is all ASCII digits or all non-digits;
	 * marker must be below length.
	 */
	private final String chunkAt(String s, int length, int marker) {
		StringBuilder chunk = new StringBuilder();
		char c = s.charAt(marker);
		chunk.append(c);
		marker++;
		if (isDigit(c)) {
			while (marker < length) {
				c = s.charAt(marker);
				if (!isDigit(c))
					break;
				chunk.append(c);
				marker++;
			}
		} else {
			while (marker < length) {
				c = s.charAt(marker);
				if (isDigit(c))
					break;
				chunk.append(c);
				marker++;
			}
		}
		return chunk.toString();
	}

	private final boolean isDigit(char ch) {
		return ch >= 48 && ch <= 57;
	}
	
	@Override
	public int compare(String s1, String s2) {
		// A null on either side compares as equal to anything.
		if ( s1 == null || s2 == null )
			return 0;
		
		int thisMarker = 0;
		int thatMarker = 0;
		int s1Length = s1.length();
		int s2Length = s2.length();
		
		while (thisMarker < s1Length && thatMarker < s2Length) {
			String thisChunk = chunkAt(s1, s1Length, thisMarker);
			thisMarker += thisChunk.length();
			
			String thatChunk = chunkAt(s2, s2Length, thatMarker);
			thatMarker += thatChunk.length();
			
			// If both chunks contain numeric characters, sort them numerically
			int result = 0;
			if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
				// Compare by length first
				result = thisChunk.length() - thatChunk.length();

				if (result == 0) {
					// Runs of equal length compare digit by digit: "12" against "19" returns '2' -
					// '9' = -7.
					for (int i = 0; i < thisChunk.length(); i++) {
						result = thisChunk.charAt(i) - thatChunk.charAt(i);
						if (result != 0)
							return result;
					}
				}
			} else {
				result = thisChunk.compareTo(thatChunk);
			}

			if (result != 0)
				return result;
		}

		// When every chunk matched and one string ran out, the shorter one sorts first: "a1"
		// against "a1b" returns 2 - 3 = -1.
		return s1Length - s2Length;
	}
}
