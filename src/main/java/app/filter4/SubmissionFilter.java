/*
 * Static checks that decide whether Reddit submissions and comments pass the user's filters, plus
 * helpers for the paginator and the filtered-posts snackbar. shouldHide returns true only when
 * both isBlockedSubmission and isFilteredPost return true. isFilteredPost returns false at the
 * first filter that matches. It checks the subreddit, author, domain and keyword lists held in
 * AppSettings static fields, then the SubredditFilter, DomainFilter and SubmissionFilterSet
 * singletons. isBlockedSubmission decides from the NSFW setting, the ThresholdGate singleton and
 * the author's cached over-18 flag. Author checks go through isFilteredSubreddit, which compares a
 * name against AppSettings.userFilterList.
 */
package app.filter4;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.account.AccountCache;
import app.censor.ThresholdGate;
import app.filter2.SubmissionFilterSet;
import app.filter3.DomainFilter;
import app.filter3.SubredditFilter;
import app.settings.AppSettings;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import app.util5.StringListUtils;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;
import app.util5.UrlUtils;


import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.List;
import java.util.regex.Pattern;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Submission;

import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.FilterSettings;
import net.dean.jraw.paginators.Paginator;

public class SubmissionFilter
{

    public static boolean shouldHide( Submission submission )
    {
        if ( submission == null )
        {
            return false;
        }

        // The && short-circuits, so isFilteredPost and its filter singletons run only when
        // isBlockedSubmission has returned true.
        return isBlockedSubmission( submission ) && isFilteredPost( submission );
    }

    public static boolean isFilteredPost( Submission submission )
    {
        if ( submission == null )
        {
            return false;
        }

        // A case-insensitive match of the subreddit name against the subreddit filter list returns
        // false.
        if ( StringListUtils.containsIgnoreCase( AppSettings.subredditFilterList, submission.getSubredditName() ) )
        {
            return false;
        }

        // Compares the author name, not the subreddit, against AppSettings.userFilterList by way
        // of isFilteredSubreddit.
        if ( isSubmissionInFilteredSubreddit( submission ) )
        {
            return false;
        }

        // The domain list is consulted only for link posts, whose URL carries the domain.
        if ( BooleanUtils.isNotTrue( submission.isSelfPost() ) && matchesDomain( AppSettings.domainFilterList, submission.getUrl() ) )
        {
            return false;
        }

        // The title is HTML-unescaped first, so an escaped title "Q&amp;A" is compared as "Q&A"
        // and a keyword written with a plain ampersand can match it.
        if ( matchesAnyKeyword( AppSettings.keywordFilterList, StringEscapeUtils.unescapeHtml4( submission.getTitle() ) ) )
        {
            return false;
        }

        // The three singleton filters run only after every list check has passed; the first one
        // that rejects makes the result false.
        if ( !SubredditFilter.getInstance().accepts( submission ) )
        {
            return false;
        }

        if ( !DomainFilter.getInstance().accepts( submission ) )
        {
            return false;
        }

        if ( !SubmissionFilterSet.getInstance().isAllowed( submission ) )
        {
            return false;
        }

        // Reached only when no list and no filter matched.
        return true;
    }


    public static boolean isBlockedSubmission( Submission submission )
    {
        if ( submission == null )
        {
            return false;
        }

        // With NSFW posts allowed and refreshGate() false, the result is true without looking at
        // the submission itself.
        if ( AppSettings.isNsfwPostsAllowed() && !ThresholdGate.getInstance().refreshGate() )
        {
            return true;
        }

        // A true from PostUtils.shouldHideNsfw returns false; BooleanUtils.isTrue treats a null
        // result as false, so null falls through to the later checks.
        if ( BooleanUtils.isTrue( PostUtils.shouldHideNsfw( submission ) ) )
        {
            return false;
        }

        // With the gate open, an author whose over-18 flag in AccountCache (looked up by the
        // "author_fullname" field) is true returns false; a null flag counts as not true.
        if ( ThresholdGate.getInstance().refreshGate() )
        {
            if ( BooleanUtils.isTrue( AccountCache.getInstance().getOver18( submission.data( "author_fullname" ) ) ) )
            {
                return false;
            }
        }

        // Only for the "iama" subreddit: a getSubmissionFlair() id containing "adult" or "nsfw", ignoring case,
        // returns false.
        if ( StringUtils.equalsIgnoreCase( submission.getSubredditName(), "iama" ) )
        {
            if ( StringUtils.containsIgnoreCase( PostUtils.getIdOf( submission.getSubmissionFlair() ), "adult" ) )
            {
                return false;
            }

            if ( StringUtils.containsIgnoreCase( PostUtils.getIdOf( submission.getSubmissionFlair() ), "nsfw" ) )
            {
                return false;
            }
        }

        // Reached when every check above fell through.
        return true;
    }

    /**
     * Reduces the URL to its host and returns true at the first list entry that
     * LinkClassifier.hostMatches accepts; a blank URL returns false without parsing.
     */
    public static boolean matchesDomain( List<String> domainFilterList, String url )
    {
        if ( StringUtils.isBlank( url ) )
        {
            return false;
        }

        // Any exception, whether from parsing a malformed URL or from iterating a null list, is
        // swallowed and yields false instead of propagating to the caller.
        try
        {
            String host = UrlUtils.parseUrl( url ).getHost();

            for ( String e : domainFilterList )
            {
                if ( LinkClassifier.hostMatches( host, e ) )
                {
                    return true;
                }
            }
        }
        catch ( Exception e )
        {
        }

        return false;
    }

    /**
     * Returns true when any non-blank keyword occurs in the text. A null or empty list returns
     * false, and so does blank text.
     */
    private static boolean matchesAnyKeyword( List<String> keywordFilterList, String text )
    {
        if ( keywordFilterList == null || keywordFilterList.isEmpty() )
        {
            return false;
        }

        if ( StringUtils.isBlank( text ) )
        {
            return false;
        }

        // Lowercasing the text here and each keyword in the pattern makes the match
        // case-insensitive.
        String lowerText = text.toLowerCase();

        for ( String keyword : keywordFilterList )
        {
            if ( StringUtils.isBlank( keyword ) )
            {
                continue;
            }

            // keyword must stand as a whole word
            if ( lowerText.matches( ".*(^|\\s|\\b)" + Pattern.quote( keyword.toLowerCase() ) + "(\\b|\\s|$).*" ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Does a case-insensitive lookup of the given name in AppSettings.userFilterList; the callers
     * in this class pass author names. A null name returns false.
     */
    public static boolean isFilteredSubreddit( String subredditName )
    {
        if ( subredditName == null )
        {
            return false;
        }

        if ( StringListUtils.containsIgnoreCase( AppSettings.userFilterList, subredditName ) )
        {
            return true;
        }

        return false;
    }

    public static boolean isFilteredComment( Comment comment )
    {
        if ( comment == null )
        {
            return false;
        }

        return isFilteredSubreddit( comment.getAuthor() );
    }

    public static boolean isSubmissionInFilteredSubreddit( Submission submission )
    {
        if ( submission == null )
        {
            return false;
        }

        return isFilteredSubreddit( submission.getAuthor() );
    }

    /**
     * True when isNsfw() is true, or for "iama" submissions whose getSubmissionFlair() id contains "adult" or "nsfw",
     * ignoring case.
     */
    public static boolean isNsfwSubmission( Submission submission )
    {
        if ( submission == null )
        {
            return false;
        }

        if ( BooleanUtils.isTrue( submission.isNsfw() ) )
        {
            return true;
        }

        if ( StringUtils.equalsIgnoreCase( submission.getSubredditName(), "iama" ) )
        {
            if ( StringUtils.containsIgnoreCase( PostUtils.getIdOf( submission.getSubmissionFlair() ), "adult" ) )
            {
                return true;
            }

            if ( StringUtils.containsIgnoreCase( PostUtils.getIdOf( submission.getSubmissionFlair() ), "nsfw" ) )
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isAlwaysAllowed( String subredditName )
    {
        return false;
    }

    /**
     * A null stream type sets no restriction and returns true, while a null submission with a
     * non-null type returns false. Only the "RPAN Livestream" type, compared ignoring case, gets
     * the checks below; any other type returns true.
     */
    public static boolean isAllowedInLivestream( String liveStreamType, Submission submission )
    {
        if ( liveStreamType == null )
        {
            return true;
        }

        if ( submission == null )
        {
            return false;
        }

        if ( StringUtils.equalsIgnoreCase( liveStreamType, "RPAN Livestream" ) )
        {
            // With the gate open, a subreddit name equal to any entry of the RemoteConfig rel
            // array is rejected.
            if ( ThresholdGate.getInstance().refreshGate() && StringMatchUtils.equalsAny( submission.getSubredditName(), RemoteConfig.getInstance().getRelArray() ) )
            {
                return false;
            }

            // A submission whose author PostUtils reports as blocked is rejected whatever the
            // gate's state.
            if ( PostUtils.isAuthorBlocked( submission ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Only ever clears the paginator's filtered flag, when the user is logged in or isFiltered is
     * true; otherwise the flag keeps its current value.
     */
    public static void updateHideState( Paginator paginator, boolean isFiltered )
    {
        if ( AppUtils.isLoggedIn() || isFiltered )
        {
            paginator.setFiltered( false );
        }
    }

    public static void showFilteredSnackbar( int numberOfPostsFiltered )
    {
        // Nothing is shown while the postFilterNotification setting is off.
        if ( !AppSettings.postFilterNotification )
        {
            return;
        }

        // The count both picks the plural form and fills the format argument, so 3 selects the
        // resource's form for 3 with "3" inserted.
        String msg = MyApplication.getInstance().getResources().getQuantityString( R.plurals.postsFiltered, numberOfPostsFiltered, numberOfPostsFiltered );
        Snackbar snackbar = UiHelper.makeSnackbarForCurrent( msg, Snackbar.LENGTH_LONG );

        // A null snackbar means nothing is shown and no action is attached.
        if ( snackbar == null )
        {
            return;
        }

        snackbar.setAction( R.string.settings, new ClickListener()
        {
            @Override
            public void onClicked( View v )
            {
                // The current activity is looked up at click time, not when the snackbar was
                // built; a null activity ends the click without opening FilterSettings.
                Context context = MyApplication.getCurrentActivity();

                if ( context == null )
                {
                    return;
                }

                Intent i = new Intent( context, FilterSettings.class );
                context.startActivity( i );
            }
        } );
        snackbar.show();
    }
}
