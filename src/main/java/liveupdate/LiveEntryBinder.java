/*
 * Fills one recycled live-update row from a single entry. bind() first blanks the web view. It
 * then shows either the entry's HTML embed in the web view or a native card with link, provider,
 * author name, image, title, body and read-more text. It always sets the timestamp, reload button,
 * overflow menu, author link and filter overlay. All helpers read the same entry and view holder,
 * and most set visibility or listeners on both branches because the holder may still show a
 * previous entry. The overflow menu opens a sheet with an optional block-author option and a
 * report option built from the thread id.
 */
package liveupdate;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;

import app.ui3.ClickListener;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.NetworkHelper;
import app.util5.PostUtils;
import app.util5.TimeUtils;

import app.link.LinkHandler;
import app.filter4.SubmissionFilter;
import app.presenter.OptionSheet;
import app.presenter.SheetOption;
import theme.ThemeManager;
import app.helpers.ReportHelper;
import report.ReportUtils;

/**
 * The adapter creates a new binder on every bind, so the three fields are the binder's only state
 * and nothing carries over between rows.
 */
class LiveEntryBinder {

    /**
     * Row views to fill; read by every bind helper and by the click callbacks created here, which
     * keep the holder alive as long as they are attached.
     */
    LiveUpdateViewHolder viewHolder;
    LiveUpdateItem entry;
    /**
     * Live thread id, used only to build the entry URL in the report option of the overflow menu.
     */
    private final String threadId;

    public LiveEntryBinder(final LiveUpdateViewHolder viewHolder, LiveUpdateItem entry, String id) {
        this.viewHolder = viewHolder;
        this.entry = entry;
        this.threadId = id;
    }

    /**
     * Starts from the unblocked state on every bind, then covers the content when the entry's
     * author matches either filter check; tapping the overlay reveals the row for this bind only.
     */
    private void bindOverlay() {
        viewHolder.backgroundView.setVisibility(View.VISIBLE);
        viewHolder.blockedOverlay.setVisibility(View.GONE);
        // Both checks are given the author name, including the filtered-subreddit one.
        if (PostUtils.isInFilterList(entry.getAuthor()) ||
                SubmissionFilter.isFilteredSubreddit(entry.getAuthor())) {
            viewHolder.blockedOverlay.setVisibility(View.VISIBLE);
            viewHolder.backgroundView.setVisibility(View.INVISIBLE);
            viewHolder.blockedOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.blockedOverlay.setVisibility(View.GONE);
                    viewHolder.backgroundView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Makes the whole native card open the entry's original URL.
     */
    private void bindLinkClick() {
        final View view = viewHolder.nonWebViewContainer;
        final String url = entry.getOriginalUrl();
        if (StringUtils.isBlank(url)) {
            // Clearing the listener matters for recycled holders; without it a row with no URL
            // would still open the previous entry's link.
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    LinkHandler.openLink(v.getContext(), url, null, null, true, null);
                }
            });
        }
    }

    /**
     * The description wins over the body HTML. If both are blank the view is hidden, so an empty
     * entry leaves no gap.
     */
    private void bindBodyHtml() {
        final HtmlDispaly htmlView = viewHolder.descriptionView;
        String descriptionHtml = entry.getDescription();
        if (!StringUtils.isBlank(descriptionHtml)) {
            htmlView.setVisibility(View.VISIBLE);
            htmlView.setTextHtml(descriptionHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
        } else {
            String bodyHtml = entry.getBodyHtml();
            if (StringUtils.isBlank(bodyHtml)) {
                htmlView.setVisibility(View.GONE);
            } else {
                htmlView.setVisibility(View.VISIBLE);
                htmlView.setTextHtml(bodyHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
            }
        }
    }

    /**
     * Loads the entry's embed markup into the web view after adjusting it to fit the live thread
     * column. This is also called again by the reload button.
     */
    private void bindEmbedHtml() {
        String html = entry.getEmbedHtml();
        // Protocol-relative script URLs for the two embed hosts get an explicit https scheme, so
        // they no longer depend on the scheme of the base URL passed below.
        String modifiedHtml = html.replace("\"//platform.twitter", "\"https://platform.twitter")
                .replace("\"//cdn.embedly.com", "\"https://cdn.embedly.com");

        // Embeds are sized to the live thread width with a 16:9 ratio
        int maxWidth = LiveThreadWidth.getMaxWidth() - 16;
        // Example: if getMaxWidth returns 600, maxWidth is 584 and the height is (int) (584 * 9 /
        // 16) = (int) 328.5 = 328.
        int expectedHeight = (int) (maxWidth * 9.0 / 16.0);
        // replaceAll rewrites every purely numeric width and height attribute in the markup, not
        // only the outer one; values with units or percentages don't match and stay as they are.
        modifiedHtml = modifiedHtml.replaceAll("width=\"[0-9]+\"", "width=\"" + (maxWidth) + "\"");
        modifiedHtml = modifiedHtml.replaceAll("height=\"[0-9]+\"", "height=\"" + (expectedHeight) + "\"");

        String baseUrl = entry.getProviderUrl();
        // The provider URL is the base, so relative links and resources in the embed resolve
        // against the provider.
        viewHolder.webView.loadDataWithBaseURL(baseUrl, modifiedHtml, "text/html", "UTF-8", null);

        boolean isLightTheme = !ColorUtils.isDark(ThemeManager.getInstance().getCurrentTheme().getCanvasColor());
        if (isLightTheme && androidx.webkit.WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            androidx.webkit.WebSettingsCompat.setForceDark(viewHolder.webView.getSettings(), 2);
        }
    }

    /**
     * Shows the thumbnail and sizes its height from the thumbnail's aspect ratio once the view has
     * a width.
     */
    private void bindImage() {
        final ImageView imageView = viewHolder.imageView;
        final String url = entry.getThumbnailUrl();
        final Integer thumbnailHeight = entry.getThumbnailHeight();
        final Integer thumbnailWidth = entry.getThumbnailWidth();
        if (StringUtils.isBlank(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            // Blanking the view before the async load keeps a recycled row from briefly showing
            // the previous entry's image.
            imageView.setImageResource(R.color.transparent);
            imageView.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
            // Posted so it runs after layout, when getWidth returns the real width instead of 0.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    if (thumbnailHeight == null ||
                            thumbnailWidth == null ||
                            thumbnailHeight <= 0 ||
                            thumbnailWidth <= 0) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        int viewWidth = imageView.getWidth();
                        // Example: a 300 high, 400 wide thumbnail in a view 1080 wide gives 300 /
                        // 400 * 1080 = 810. A view still 0 wide gives 0, which falls back to
                        // WRAP_CONTENT.
                        int imageHeightNaive = (int) ((double) thumbnailHeight / thumbnailWidth * viewWidth);
                        if (imageHeightNaive > 0) {
                            params.height = imageHeightNaive;
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    }

                    imageView.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Binds the overflow button to the report sheet for this entry and thread.
     */
    private void bindMenuButton() {
        viewHolder.overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportMenu(v.getContext(), entry, threadId);
            }
        });
    }

    /**
     * Despite the method name, this shows the entry's author name in the provider-author view and
     * hides it when blank.
     */
    private void bindTitle() {
        TextView titleView = viewHolder.providerAuthorView;
        String title = entry.getAuthorName();
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Shows the provider name. It links to the provider URL only when one exists, and clears any
     * old listener otherwise.
     */
    private void bindSubtitle() {
        if (StringUtils.isBlank(entry.getProviderName())) {
            viewHolder.providerView.setVisibility(View.GONE);
        } else {
            viewHolder.providerView.setVisibility(View.VISIBLE);
            viewHolder.providerView.setText(entry.getProviderName());

            String providerUrl = entry.getProviderUrl();
            if (!StringUtils.isBlank(providerUrl)) {
                viewHolder.providerView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        LinkHandler.openLink(v.getContext(), providerUrl, null, null, true, null);
                    }
                });
            } else {
                viewHolder.providerView.setOnClickListener(null);
            }
        }
    }

    /**
     * Shows a read-more label with the link's host, without a leading www, inserted into the
     * read_more_live string; hidden when there is no original URL.
     */
    private void bindReadMore() {
        TextView readMoreView = viewHolder.readMoreView;
        String url = entry.getOriginalUrl();
        if (StringUtils.isBlank(url)) {
            readMoreView.setVisibility(View.GONE);
        } else {
            readMoreView.setVisibility(View.VISIBLE);
            String host = NetworkHelper.getHostWithoutWww(url);
            String readMoreText = AppUtils.getFormattedString(R.string.read_more_live, host);
            readMoreView.setText(readMoreText);
        }
    }

    /**
     * Shows the author as "u/" plus the name and links it to the profile screen.
     */
    private void bindAuthor() {
        final TextView authorView = viewHolder.redditAuthorView;
        final String author = entry.getAuthor();
        if (StringUtils.isBlank(author)) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText("u/" + author);
        }

        // Short-circuiting keeps toLowerCase from running on a blank author. Deleted or removed
        // authors, in any case, get no profile link.
        if (StringUtils.isBlank(author) || StringUtils.equalsAny(author.toLowerCase(), "[deleted]", "[removed]")) {
            authorView.setOnClickListener(null);
        } else {
            authorView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Intent intent = new Intent(authorView.getContext(), UserProfileActivity.class);
                    intent.putExtra("username", author);
                    authorView.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Only embed entries show the reload button; tapping it runs bindEmbedHtml again on the same
     * web view.
     */
    private void bindReloadButton() {
        if (entry.hasEmbedHtml()) {
            viewHolder.refreshIcon.setVisibility(View.VISIBLE);
            viewHolder.refreshIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    bindEmbedHtml();
                }
            });
        } else {
            viewHolder.refreshIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds text like "5 minutes ago at 3:42 PM". For an update from another day, the medium date
     * is added after the time.
     */
    private void bindTimestamp() {
        TextView timeView = viewHolder.timeView;
        String ago = TimeUtils.getRelativeTimeLong(MyApplication.getInstance(),
                entry.getLiveUpdate().getCreated().getTime());
        // The just-now text is compared against the string resource, so it alone stays without "
        // ago".
        if (!StringUtils.equals(AppUtils.getString2(R.string.just_now_literal), ago)) {
            ago = ago + " ago";
        }

        Date date = entry.getLiveUpdate().getCreated();
        String timeText = DateFormat.getTimeFormat(MyApplication.getInstance()).format(date);
        Date now = new Date();
        // The date is only shown for updates from another day
        if (!org.apache.commons.lang3.time.DateUtils.isSameDay(date, now)) {
            timeText += ", " + DateFormat.getMediumDateFormat(MyApplication.getInstance()).format(date);
        }
        ago = ago + " at " + timeText;
        timeView.setText(ago);
    }

    /**
     * Shows the entry's title in the title view; hidden when blank.
     */
    private void bindFlair() {
        TextView flairView = viewHolder.titleView;
        String flair = entry.getTitle();
        if (StringUtils.isBlank(flair)) {
            flairView.setVisibility(View.GONE);
        } else {
            flairView.setVisibility(View.VISIBLE);
            flairView.setText(flair);
        }
    }

    /**
     * Does nothing without a context or item. The block option is added only when
     * buildAuthorOption returns one, and the report option is always added after it.
     */
    private void showReportMenu(final Context context, final LiveUpdateItem item, final String threadId) {
        if (context == null || item == null) {
            return;
        }
        List<SheetOption> options = new ArrayList<>();
        SheetOption blockUser = ReportHelper.buildAuthorOption(context, item.getAuthor());
        if (blockUser != null) {
            options.add(blockUser);
        }
        SheetOption report = new SheetOption(
                AppUtils.getString2(R.string.report),
                R.drawable.flag_outline,
                new Runnable() {
                    @Override
                    public void run() {
                        // The entry URL combines the thread id and the entry id through the
                        // live_thread_entry_url format, then goes into the report title along with
                        // the author.
                        String entryUrl = AppUtils.getFormattedString(R.string.live_thread_entry_url,
                                threadId,
                                item.getId());

                        String title = AppUtils.getFormattedString(R.string.live_update_entry_report,
                                entryUrl,
                                item.getAuthor());

                        ReportUtils.messageReport(context,
                                false,
                                title);
                    }
                },
                false,
                0,
                null);
        options.add(report);

        String description = item.getDescription();
        // A null description becomes empty so Html.fromHtml gets a string. The sheet header is the
        // description with its HTML tags stripped.
        if (description == null) {
            description = "";
        }
        description = Html.fromHtml(description).toString();
        new OptionSheet(context, description, options).show();
    }

    /**
     * Binds every part of the row. The embed and native branches are exclusive, and each hides the
     * other's container.
     */
    public void bind() {
        // Loading about:blank first drops the previous entry's embed from a recycled web view
        // before anything else is bound.
        viewHolder.webView.loadUrl("about:blank");

        bindTimestamp();
        bindReloadButton();
        if (entry.hasEmbedHtml()) {
            viewHolder.nonWebViewContainer.setVisibility(View.GONE);
            viewHolder.webView.setVisibility(View.VISIBLE);
            bindEmbedHtml();
        } else {
            viewHolder.webView.setVisibility(View.GONE);
            viewHolder.nonWebViewContainer.setVisibility(View.VISIBLE);

            bindLinkClick();
            bindSubtitle();
            bindTitle();
            bindImage();
            bindFlair();
            bindBodyHtml();
            bindReadMore();
        }
        // Menu, author and overlay are bound after both branches. The overlay comes last so its
        // visibility overrides the background shown earlier.
        bindMenuButton();
        bindAuthor();
        bindOverlay();
    }
}
