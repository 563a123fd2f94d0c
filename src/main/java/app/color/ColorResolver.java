package app.color;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.reddit.model.Vote;

import o.o.joey.R;

import theme.ThemeCache;

/**
 * The colour that shows a vote: the upvote or downvote colour, or the theme's tint when there is
 * no vote.
 */
public class ColorResolver {

    public static int resolve(Vote vote, View view) {
        if (vote == Vote.UPVOTE) {
            return ContextCompat.getColor(view.getContext(), R.color.upvote);
        }
        if (vote == Vote.DOWNVOTE) {
            return ContextCompat.getColor(view.getContext(), R.color.downvote);
        }
        return ThemeCache.getThemeForView(view).getTintColor();
    }
}
