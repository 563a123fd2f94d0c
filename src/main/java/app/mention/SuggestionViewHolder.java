/*
 * Holds the name TextView of one user suggestion row, stored as the row view's tag.
 */
package app.mention;

import android.widget.TextView;

public class SuggestionViewHolder  {

    public TextView userName;

}
