/*
 * Builds pipe-table text with placeholder cells named by row and column, and a "---" separator
 * line after the first row only.
 */
package app.text;

public class TableBuilder
{
    public static String buildTable( int numberOfRows, int numberOfColumns )
    {
        // Counts below 1 are raised to 1, so buildTable(0, 0) gives "R1C1\n---\n".
        numberOfRows = Math.max( numberOfRows, 1 );
        numberOfColumns = Math.max( numberOfColumns, 1 );

        String text = "";

        for ( int i = 1; i <= numberOfRows; i++ )
        {
            for ( int j = 1; j <= numberOfColumns; j++ )
            {
                // Cells after the first are prefixed "| " and all but the last end with a space.
                // Example: buildTable(2, 2) gives "R1C1 | R1C2\n--- | ---\nR2C1 | R2C2\n".
                text = text
                        + ( j == 1 ? "" : "| " )
                        + "R" + i + "C" + j
                        + ( j == numberOfColumns ? "" : " " );
            }

            text = text + "\n";

            // The separator row follows only the first row.
            if ( i != 1 )
            {
                continue;
            }

            for ( int j = 1; j <= numberOfColumns; j++ )
            {
                text = text
                        + ( j == 1 ? "" : "| " )
                        + "---"
                        + ( j == numberOfColumns ? "" : " " );
            }

            text = text + "\n";
        }

        return text;
    }
}
