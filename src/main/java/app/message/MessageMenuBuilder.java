/*
 * Binds one inbox message to its view holder and builds the actions offered for it. bind sets the
 * left indent, the bold title, the recipient line, the HTML body and the click handlers. A tap on
 * an item not yet marked in ContentStateCache starts SendMessageTask to call InboxManager.setRead
 * and recolors the title. A tap on a marked item opens a reply screen for private messages and the
 * context link for the rest. The overflow button builds an option sheet from reply, author plugin,
 * subreddit and report entries, each added only when its own conditions hold.
 */
package app.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import theme.ThemeCache;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.dean.jraw.models.Message;
import net.dean.jraw.models.PrivateMessage;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import app.accounts.AccountManager2;
import app.link.LinkOpener;
import app.notify.ContentStateCache;
import app.presenter.OptionSheet;
import app.presenter.SheetOption;
import api.ApiError;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.ContributionSpans;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;
import app.helpers.ReportHelper;
import report.ReportUtils;

public class MessageMenuBuilder {
    Message message;
    MessageViewHolder holder;
    Activity activity;
    AppBarLayout appBarLayout;
    /**
     * Name of the listing this card appears in; bindIndent compares it with messages.
     */
    private String subreddit;

    public MessageMenuBuilder(MessageViewHolder holder, Message message, Activity activity, AppBarLayout appbarLayout,
                              String subreddit) {
        this.holder = holder;
        this.message = message;
        this.activity = activity;
        this.appBarLayout = appbarLayout;
        this.subreddit = subreddit;
    }

    /**
     * The option is offered only when a display name exists. The intent carries message.getSubreddit() as its
     * "subreddit" extra.
     */
    private void addSubredditAction(List<SheetOption> options, final Context context) {
        if (options == null) {
            return;
        }
        final String displayName = ContributionSpans.displayName(message);
        if (!StringUtils.isBlank(displayName)) {
            final SheetOption viewSubreddit = new SheetOption(displayName, R.drawable.subreddit_r,
                    new Runnable() {

                        @Override
                        public void run() {
                            Intent towebview = new Intent(context, SubredditActivity.class);
                            towebview.putExtra("subreddit", message.getSubreddit());
                            context.startActivity(towebview);
                        }
                    }, true, 0, null);
            options.add(viewSubreddit);
        }
    }

    private void addReplyAction(List<SheetOption> options) {
        if (options == null) {
            return;
        }
        // Private messages always get the reply entry; others skip it when the author label is
        // blank or is a removed placeholder.
        if (!(message instanceof PrivateMessage)) {
            String author = ContributionSpans.authorLabel(message);
            if (StringUtils.isBlank(author)
                    || ContributionSpans.isRemovedText(author)) {
                return;
            }
        }

        final SheetOption reply = new SheetOption(AppUtils.getString2(R.string.reply), R.drawable.reply_outline, new Runnable() {

            @Override
            public void run() {

                Intent tocomment = new Intent(activity, ReplyActivity.class);
                // The message is handed over through ContributionCache under a random UUID, and
                // only that token goes into the intent.
                String uuid = UUID.randomUUID().toString();
                ContributionCache.getInstance().putContribution(uuid, message);
                tocomment.putExtra("extra_contribution_token", uuid);
                if (message instanceof PrivateMessage) {
                    tocomment.putExtra("extra_message", true);
                }
                activity.startActivity(tocomment);
            }
        }, false, 0, null);
        options.add(reply);

    }

    private void addReportAction(List<SheetOption> options, final Context context) {
        if (options == null) {
            return;
        }
        // Report is offered only for messages that have an id.
        if (!StringUtils.isBlank(message.getId())) {
            final SheetOption report = new SheetOption(AppUtils.getString2(R.string.report), R.drawable.flag_outline,
                    new Runnable() {

                        @Override
                        public void run() {
                            ReportUtils.reportContribution(context, message);
                        }
                    }, false, 0, null);
            options.add(report);
        }

    }

    private void addPluginActions(List<SheetOption> options, final Context context) {
        if (options == null) {
            return;
        }
        String accountName = ContributionSpans.authorName(message);
        // The helper may return null, in which case no plugin entry is added.
        final SheetOption pluginOption = ReportHelper.buildAuthorOption(context, accountName);
        if (pluginOption != null) {
            options.add(pluginOption);
        }

    }

    private void bindBody() {
        // Renders the message's body_html field with the normal comment style.
        holder.bodyView.setTextHtml(message.getDataNode().get("body_html").asText(), HtmlDispaly.CommentType.Comment_Type_Normal);

    }

    private void bindClickListeners() {
        bindItemClick();
        // Taps and long presses on the container are forwarded to the item view, so the whole card
        // acts as one target.
        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.itemView.callOnClick();
            }
        });

        holder.containerView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return holder.itemView.performLongClick();
            }
        });
        holder.overflowView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showMenu();
            }
        });
    }

    private void bindIndent() {
        // Only replies (subject starting with lower-case re:, which the check treats
        // case-sensitively) in the messages listing get the message_left_indent margin; all others
        // get the usual card margin. Setting the params back is what applies the change.
        if (StringUtils.startsWith(message.getSubject(), "re:")
                && !StringUtils.isBlank(subreddit)
                && subreddit.equalsIgnoreCase("messages")) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.cardView.getLayoutParams();
            param.leftMargin = (int) ResourceUtils.getDimension(activity, R.dimen.message_left_indent);
            holder.cardView.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.cardView.getLayoutParams();
            param.leftMargin = (int) ResourceUtils.getDimension(activity, R.dimen.retro_cardView_horizontal_margin);
            holder.cardView.setLayoutParams(param);
        }
    }

    private void bindRecipient() {
        // For author alice, no dest and subreddit pics, the result is "from: alice", the
        // separator, "/r/pics", the separator, then the timestamp.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // true once the subreddit is already part of the shown text
        boolean visible = false;
        String dest = message.getAuthor();
        String lead = "from: ";
        // When dest names someone other than the signed-in user, the line shows "to:" and that
        // recipient, with each # turned into /r/, so #pics becomes /r/pics.
        if (message.getDataNode().hasNonNull("dest")
                && !AccountManager2.getInstance().getUsername().equalsIgnoreCase(message.getDataNode().get("dest").asText())) {
            dest = message.getDataNode().get("dest").asText().replace("#", "/r/");
            lead = "to: ";

        }
        // With no author or recipient, the lead itself names the subreddit, as in "via /r/pics",
        // and visible keeps it from being repeated.
        if (StringUtils.isBlank(dest)
                && !StringUtils.isBlank(message.getSubreddit())) {
            lead = "via " + "/r/" + message.getSubreddit();
            visible = true;
        }

        builder.append(lead);
        if (!StringUtils.isBlank(dest)) {
            builder.append(dest);
            if (dest.contains("/r/")) {
                visible = true;
            }
        }

        String seperator = ContributionSpans.submissionInfoSeparator();
        // The subreddit is appended only if neither the lead nor dest already showed it.
        if (!StringUtils.isBlank(message.getSubreddit())
                && !visible) {
            builder.append(seperator);
            builder.append("/r/" + message.getSubreddit());
        }
        builder.append(seperator);
        builder.append(ContributionSpans.timestampLabel(message));

        holder.infoView.setText(builder);

    }

    private void bindItemClick() {
        holder.itemView.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                // A marked item opens; an unmarked one is marked first and its title redrawn,
                // which picks up the highlight color because the task constructor has already
                // updated the cache.
                if (ContentStateCache.isMessageSaved(message)) {
                    if (message instanceof PrivateMessage) {
                        Intent tocomment = new Intent(activity, ReplyActivity.class);
                        String uuid = UUID.randomUUID().toString();
                        ContributionCache.getInstance().putContribution(uuid, message);
                        tocomment.putExtra("extra_contribution_token", uuid);
                        tocomment.putExtra("extra_message", true);
                        activity.startActivity(tocomment);

                    } else {
                        // Non-private messages open the context URL stored in their data node.
                        LinkOpener.openUrl(activity, message.getDataNode().get("context").asText());
                    }
                } else {
                    new SendMessageTask(message, true).start();
                    bindTitle();
                }
            }
        });
    }

    private void bindTitle() {
        String title = message.getSubject();
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // The subject is bolded; a link_title, if present, is converted from HTML, italicized and
        // appended after a space.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (message.getDataNode().hasNonNull("link_title")) {
            String appendage = message.getDataNode().get("link_title").asText();
            CharSequence converted = Html.fromHtml(appendage);
            SpannableStringBuilder converted2 = new SpannableStringBuilder(converted);
            converted2.setSpan(new StyleSpan(Typeface.ITALIC), 0, converted2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            builder.append(converted2);
        }
        holder.titleView.setText(builder);
        // The color follows the cached state, so it switches as soon as SendMessageTask is built
        // and switches back if that task fails.
        int colorToUse = ContentStateCache.isMessageSaved(message)
                ? ThemeCache.getThemeForView(holder.itemView).getHighlightColor()
                : ThemeCache.getThemeForView(holder.itemView).getMainTextColor();
        holder.titleView.setTextColor(colorToUse);

    }

    private void showMenu() {
        Context context = holder.overflowView.getContext();
        if (context == null) {
            return;
        }
        // The body HTML is unescaped and then rendered to plain text, which becomes the sheet's
        // header text.
        String text = StringEscapeUtils.unescapeHtml4(message.getDataNode().get("body_html").asText());
        if (text == null) {
            text = "";
        }
        CharSequence converted = Html.fromHtml(text);
        String text2 = converted.toString();
        final List<SheetOption> options = new ArrayList<SheetOption>();

        // The order of these calls sets the order of entries in the sheet: reply, plugin,
        // subreddit, report.
        addReplyAction(options);
        addPluginActions(options, context);
        addSubredditAction(options, context);
        addReportAction(options, context);

        final OptionSheet optionSheet = new OptionSheet(context, text2, options);
        optionSheet.show();
    }

    public void bind() {
        bindIndent();
        bindTitle();
        bindRecipient();
        bindBody();
        bindClickListeners();
    }

    /**
     * The cached saved state changes when the task is built, before the background setRead call.
     * Failures are classified into error and the cached saved state is restored.
     */
    public class SendMessageTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Set only when setRead throws, and read in onPostExecute on the UI side.
         */
        ErrorType error;
        private final Message message;
        private final boolean save;

        public SendMessageTask(Message c, boolean save) {
            this.message = c;
            this.save = save;
            ContentStateCache.setMessageSaved(message, save);

        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            ContentStateCache.setMessageSaved(message, !save);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new net.dean.jraw.managers.InboxManager(redditClient).setRead(save, message);
            } catch (Exception e) {
                error = ErrorClassifier.classify(e);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null error means setRead returned normally, so the cached state set in the
            // constructor is kept.
            if (error != null) {
                onError(null, error);
            }
        }

    }

}
