/*
 * Renders an HTML string either as one styled text view or, when the markup holds tables,
 * preformatted blocks, horizontal rules or link-preview elements, as a vertical stack of child
 * views. setTextHtml drives everything: it takes a parsed Document from the optional
 * DocumentProvider or builds one with parseHtml, picks text-only or block mode, and hands the body
 * to renderNode. parseHtml rewrites tags, normalizes links, appends preview elements and, unless
 * in raw mode, turns several spoiler forms into SPOILER-TAG elements. Pending link previews and
 * their images are kept in two collections, so detaching cancels their requests and reattaching
 * re-issues them. LinkPreview and ImageLoadListener remove entries as results arrive.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.jsoup.Jsoup;

import dc.AppUtils;
import theme.ThemeCache;

import kotlin.Triple;

import app.link.LinkHandler;

import org.jsoup.parser.Tag;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import app.prefs.LinkPrefs;

import o.o.joey.R;

import app.actions.MediaCache;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.ui3.ClickListener;
import u9.LinkPreviewPool;

import app.linkpreview.PreviewFetcher;
import app.linkpreview.PreviewFetcher.PreviewListener;

import links.ParentClickListeners;

import app.theme.FontPrefs;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import app.imageloading.ImageLoader;

import app.util5.UrlUtils;
import app.core.ArrayUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.NetworkHelper;
import app.util5.ViewUtils;
import app.util5.ResourceUtils;

public class HtmlDispaly extends FrameLayout implements AppUtils {

    /**
     * Layout params shared by every instance and every child view; init sets the bottom margin on
     * frameParams and linearParams, so a change to one of them affects all displays at once.
     */
    private static final ViewGroup.MarginLayoutParams tableCellParams;
    private static final ViewGroup.MarginLayoutParams linearParams;
    private static final ViewGroup.MarginLayoutParams frameParams;
    private static final LinearLayout.LayoutParams centeredImageParams;
    /**
     * Matches hrefs that start with / or # followed by exactly "s", exactly "sp", or anything
     * starting with "spoil"; for example "/s" and "#spoiler" match, while "/sx" does not.
     */
    final static Pattern spoilerPattern = Pattern.compile("^[/#](s$|sp$|spoil.*)");

    public enum CommentType {
        Comment_Type_Normal, Comment_Type_Question, Comment_Type_Answer
    }

    private Context context;
    /**
     * Read from the frame's foreground gravity in init; while it is NO_GRAVITY, setGravity leaves
     * child text views with their own gravity.
     */
    int gravity = Gravity.NO_GRAVITY;
    /**
     * setTextHtml compares this with commentType to decide whether the style must be reloaded.
     */
    private CommentType previousType;
    private CommentType commentType;
    HTMLTextView textView;
    LinearLayout container;
    /**
     * False until the first setTextHtml runs initView; reset clears it, so the next setTextHtml
     * runs initView again.
     */
    boolean attached;
    DocumentProvider documentProvider;
    SpannableProvider spannableProvider;
    /**
     * When true, parseHtml skips all spoiler conversions.
     */
    boolean rawMode = false;
    private boolean censorWholeWords = true;
    /**
     * True while the single textView shows the content and the container is hidden; wasTextOnly
     * keeps the previous value so setTextHtml can skip needless view switching.
     */
    boolean textOnly = false;
    boolean wasTextOnly = false;
    private int textColor;
    private int fontSize;
    private Typeface typeface;
    /**
     * Keyed by image view, so registering the same view again replaces its earlier request; each
     * value holds what ImageLoader.load needs to re-issue the load on reattach.
     */
    private Map<ImageView, Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener>> pendingImages = new ConcurrentHashMap<>();
    private Set<PreviewListener> pendingPreviews = Collections.synchronizedSet(new HashSet<>());

    static {
        tableCellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        centeredImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        centeredImageParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Hands every child tagged as a link preview back to LinkPreviewPool after resetting its image
     * through the loader with an empty URL and then to the web placeholder, and finally empties
     * the container. The tag is compared by reference, which matches because renderNode sets the
     * same string literal.
     */
    private void clearLinkPreviews() {
        for (int index = 0; index < container.getChildCount(); index++) {
            final String TAG = "LINK_PREVIEW_TAG";
            if (container.getChildAt(index).getTag() == TAG) {
                View previewView = container.getChildAt(index);
                Object maybeImage = previewView.getTag(R.id.link_preview_image);
                if (maybeImage instanceof ImageView) {
                    ImageView imageView = (ImageView) maybeImage;
                    MediaCache.getImageLoader().displayImage("", imageView);
                    imageView.setImageResource(R.drawable.web);
                }
                LinkPreviewPool.getInstance().release(previewView);
            }
        }
        container.removeAllViews();
    }

    /**
     * Entries stay registered until ImageLoadListener unregisters them on completion, so any load
     * cut off by a detach is started again here at high priority; a snapshot is iterated so
     * callbacks that remove entries do not disturb the loop.
     */
    private void resumeImageLoads() {
        // Resume pending (in case the image loading got cancelled)
        List<Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener>> pending =
                new ArrayList<>(this.pendingImages.values());
        for (Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener> image: pending) {
            ImageLoader.load(image.getFirst(), image.getSecond(), image.getThird(), ImageLoader.LoadPriority.highpriority);
        }
    }

    /**
     * Copying through the ArrayList constructor uses the synchronized set's own toArray, so the
     * loop needs no lock while callbacks may remove entries.
     */
    private void resumePreviews() {
        // Resume pending (in case the preview loading got cancelled)
        List<PreviewListener> previews = new ArrayList<>(this.pendingPreviews);
        for (PreviewListener preview: previews) {
            PreviewFetcher.getInstance().requestPreview(preview, preview.getUrl());
        }
    }

    /**
     * select also searches the element itself and all its descendants, so one table nested
     * anywhere inside the body is enough to return true.
     */
    public static boolean hasBlockContent(Element element) {
        if (!element.select("table").isEmpty()) {
            return true;
        }
        if (!element.select("pre").isEmpty()) {
            return true;
        }
        if (!element.select("hr").isEmpty()) {
            return true;
        }
        return !element.select("LINK_PREVIEW_TAG").isEmpty();
    }

    /**
     * Called by LinkPreviewLoader right after it starts a load; ImageLoadListener removes the
     * entry when the load completes.
     */
    void registerImage(ImageView imageHandle, String url, SimpleImageLoadingListener imageListener,
                              ImageLoadingProgressListener progressListener) {
        this.pendingImages.put(imageHandle, new Triple<>(url, imageListener, progressListener));
    }

    private void registerPreview(PreviewListener previewListener) {
        this.pendingPreviews.add(previewListener);
    }

    /**
     * Padding is given in raw pixels (16 left and right, 8 top and bottom), not in dp.
     */
    private void styleTableCell(HTMLTextView tv) {
        tv.setBackgroundDrawable(ResourceUtils.getDrawable(context, R.drawable.table_cell_background));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(16, 8, 16, 8);
    }

    /**
     * Must run before any child is styled, because setStyle reads the three fields set here; the
     * main textView is restyled at once.
     */
    private void loadStyle() {
        textColor = getTextColor();
        fontSize = getFontSize();
        typeface = getTypeface();
        setStyle(textView);
    }

    /**
     * Questions and answers share the QA size, while the typeface below differs per type; a null
     * commentType makes the switch throw NullPointerException.
     */
    private int getFontSize() {
        Context context = getContext();
        switch (commentType) {
            case Comment_Type_Normal:
                return FontPrefs.getInstance().getCommentFontSize();
            case Comment_Type_Question:
                return FontPrefs.getInstance().getQaFontSize();
            case Comment_Type_Answer:
                return FontPrefs.getInstance().getQaFontSize();
            default:
                return FontPrefs.getInstance().getCommentFontSize();

        }
    }

    private int getTextColor() {
        return ThemeCache.getThemeForView(this).getMainTextColor();
    }

    private Typeface getTypeface() {
        Context context = getContext();
        switch (commentType) {
            case Comment_Type_Normal:
                return FontPrefs.getInstance().getCommentTypeface().getTypeface();
            case Comment_Type_Question:
                return FontPrefs.getInstance().getQuestionTypeface().getTypeface();
            case Comment_Type_Answer:
                return FontPrefs.getInstance().getAnswerTypeface().getTypeface();
            default:
                return FontPrefs.getInstance().getCommentTypeface().getTypeface();

        }
    }

    /**
     * Half the screen width taken on the first call and kept for the whole process; a 1080 px
     * screen gives 540, and later width changes are not followed.
     */
    private static Integer cachedMaxTableCellWidth = null;

    private int getmaxTableCellWidth() {
        if (cachedMaxTableCellWidth == null) {
            cachedMaxTableCellWidth = DisplayUtils.getScreenWidth() / 2;
        }
        return cachedMaxTableCellWidth;
    }


    /**
     * Only removes the listeners; the entries stay in pendingImages so onAttachedToWindow can
     * start the same loads again.
     */
    private void cancelImageLoads() {
        List<Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener>> pending =
                new ArrayList<>(this.pendingImages.values());
        for (Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener> image: pending) {
            ImageLoader.removeListeners(image.getFirst(), image.getSecond(), image.getThird());
        }
    }

    /**
     * Cancels without unregistering, so resumePreviews can repeat the same requests after
     * reattach.
     */
    private void cancelPreviews() {
        List<PreviewListener> previews = new ArrayList<>(this.pendingPreviews);
        for (PreviewListener preview: previews) {
            PreviewFetcher.getInstance().cancelRequest(preview);
        }
    }

    /**
     * Each constructor ends in init, so both child views exist before any setter is called.
     */
    public HtmlDispaly(Context context) {
        super(context);
        init(getContext());
    }

    public HtmlDispaly(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
    }

    public HtmlDispaly(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getContext());
    }

    /**
     * Builds two children: the container used in block mode, which starts hidden, and the textView
     * used in text-only mode; setTextHtml shows only one of them at a time. Clicks on the
     * container are passed on through ParentClickListeners.
     */
    private void init(Context context) {
        gravity = getForegroundGravity();
        this.context = context;
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(frameParams);
        this.container.setVisibility(GONE);
        this.container.setOnClickListener(ParentClickListeners.parentClickListener());
        this.container.setOnLongClickListener(ParentClickListeners.parentLongClickListener());
        addView(this.container);
        int bottomMargin = (int) ResourceUtils.getDimension(context, R.dimen.html_display_item_bottm_margin);
        // The container already holds frameParams by reference, so this margin also applies to it.
        frameParams.setMargins(0, 0, 0, bottomMargin);
        this.textView = new HTMLTextView(context);
        this.textView.setCensorWholeWordsOnly(this.censorWholeWords);
        setGravity(this.textView);
        this.textView.setLayoutParams(frameParams);
        addView(this.textView);
        linearParams.setMargins(0, 0, 0, bottomMargin);
    }

    /**
     * Entities are unescaped first, so escaped markup becomes real tags:
     * "&lt;del&gt;x&lt;/del&gt;" turns into "<strike>x</strike>". Superscript text is wrapped in
     * small, a paragraph directly inside a list item is unwrapped, and soft hyphens become "-".
     * Link normalization and preview elements are applied before the spoiler passes, so those
     * passes see the rewritten hrefs.
     */
    public static Document parseHtml(String html, boolean rawMode) {
        String cleanedText = StringEscapeUtils.unescapeHtml4(html);
        html = cleanedText
                .replace("<del>", "<strike>")
                .replace("</del>", "</strike>")
                .replace("<sup>", "<sup><small>")
                .replace("</sup>", "</small></sup>")
                .replaceAll("<li>\\s*?<p>", "<li>")
                .replace("\u00ad", "-")
                .replaceAll("</p>\\s*?</li>", "</li>");
        Document document = Jsoup.parse(html);
        normalizeLinks(document);
        if (!rawMode) {
            convertMdSpoilers(document);
            convertTitleSpoilers(document);
            convertHrefSpoilers(document);
            convertSpoilerTags(document);
        }
        return document;
    }

    /**
     * Returns null when no provider is set, which makes setTextHtml parse the HTML.
     */
    private Document findCachedDocument(String html) {
        if (this.documentProvider == null) {
            return null;
        }
        return this.documentProvider.getCachedDocument(html);
    }

    /**
     * A null result means "no override", and setTextHtml then decides block mode from the content.
     */
    private Boolean findBlockOverride(String html) {
        if (this.documentProvider == null) {
            return null;
        }
        return this.documentProvider.shouldBlock(html);
    }

    /**
     * Reparses the given markup and turns each td or th child of every tr into its own styled
     * HTMLTextView capped at half the screen width; other children of a row are ignored. Clicks on
     * the table and its rows go to the parent listeners.
     */
    private TableLayout buildTable(String html) {
        TableRow.LayoutParams childParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TableLayout table = new TableLayout(this.context);
        table.setOnClickListener(ParentClickListeners.parentClickListener());
        table.setOnLongClickListener(ParentClickListeners.parentLongClickListener());
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(params);
        // renderNode passes the table element's own markup, so first() finds that table;
        // select("tr") also returns rows of nested tables.
        Elements doc = Jsoup.parse(html).getElementsByTag("table").first().select("tr");
        Iterator<Element> docIterator = doc.iterator();
        while (docIterator.hasNext()) {
            Element tr = docIterator.next();
            TableRow row = new TableRow(context);
            row.setLayoutParams(childParams);
            row.setOnClickListener(ParentClickListeners.parentClickListener());
            row.setOnLongClickListener(ParentClickListeners.parentLongClickListener());
            table.addView(row);
            Iterator<Element> rowIterator = tr.children().iterator();
            while (rowIterator.hasNext()) {
                Element td = rowIterator.next();
                if (td.tagName().equalsIgnoreCase("td") || td.tagName().equalsIgnoreCase("th")) {
                    HTMLTextView tvCell = new HTMLTextView(this.context);
                    tvCell.setCensorWholeWordsOnly(this.censorWholeWords);
                    setGravity(tvCell);
                    tvCell.setTextHtml(td.html());
                    setStyle(tvCell);
                    tvCell.setLayoutParams(tableCellParams);
                    tvCell.setMaxWidth(getmaxTableCellWidth());
                    if (td.tagName().equalsIgnoreCase("th")) {
                        // Must follow setStyle, which would otherwise replace this bold style; the
                        // current typeface is kept and bold is added.
                        tvCell.setTypeface(tvCell.getTypeface(), Typeface.BOLD);
                    }
                    styleTableCell(tvCell);
                    row.addView(tvCell);
                }
            }
        }
        return table;
    }

    /**
     * Clicks and long clicks on this display are sent again to the parent view through
     * performClick and performLongClick.
     */
    private void initView(Context context) {
        this.attached = true;
        loadStyle();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View cspd = (View) view.getParent();
                cspd.performClick();
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                View cspd = (View) v.getParent();
                return cspd.performLongClick();
            }
        });
    }

    /**
     * Works recursively. In text-only mode the whole element goes into the single textView. In
     * block mode tables, pre blocks, rules, images and preview elements get dedicated views,
     * elements holding block content are split into their children, and any other element becomes
     * one text view. For example, a body with a paragraph and a table yields a text view followed
     * by a scrollable table.
     */
    private void renderNode(Element element) {
        if (element == null) {
            return;
        }
        if (this.textOnly) {
            SpannableStringBuilder spanStr = null;
            String html;
            try {
                html = element.toString();
            } catch (Throwable throwable) {
                html = DialogUtils2.getString(R.string.error_parsing_text);
            }
            // The SpannableProvider is tried first; a null result falls back to HTML rendering.
            spanStr = toSpannable(html);
            if (spanStr != null) {
                this.textView.setSpannable(spanStr);
            } else {
                this.textView.setTextHtml(html);
            }
            return;
        }
        View view;
        // The table sits in a horizontal scroll view whose scrollbar never fades, and the table
        // gets bottom padding equal to the bar size so the bar does not cover the last row.
        if (element.tagName().equalsIgnoreCase("table")) {
            String html = element.toString();

            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
            final int size = (int) ResourceUtils.getDimension(context, R.dimen.scrollbarWidth_table_code);
            horizontalScrollView.setScrollBarSize(size);
            horizontalScrollView.setScrollbarFadingEnabled(false);

            view = buildTable(html);
            horizontalScrollView.setLayoutParams(linearParams);
            view.setPadding(0, 0, 0, size);
            horizontalScrollView.addView(view);
            horizontalScrollView.setOnClickListener(ParentClickListeners.parentClickListener());
            horizontalScrollView.setOnLongClickListener(ParentClickListeners.parentLongClickListener());
            this.container.addView(horizontalScrollView);
        } else if (element.tagName().equalsIgnoreCase("pre")) {
            String html = element.toString();
            // Newlines become <br/> and spaces &nbsp;, so the HTML text view keeps the block's
            // line breaks and indentation.
            html = html.replace("\n", "<br/>");
            html = html.replace(" ", "&nbsp;");
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
            final int size = (int) ResourceUtils.getDimension(context, R.dimen.scrollbarWidth_table_code);
            horizontalScrollView.setScrollBarSize(size);
            horizontalScrollView.setScrollbarFadingEnabled(false);
            horizontalScrollView.setLayoutParams(linearParams);
            horizontalScrollView.setOnClickListener(ParentClickListeners.parentClickListener());
            horizontalScrollView.setOnLongClickListener(ParentClickListeners.parentLongClickListener());

            HTMLTextView tvCell = new HTMLTextView(this.context);
            tvCell.setCensorWholeWordsOnly(this.censorWholeWords);
            setGravity(tvCell);
            tvCell.setTextHtml(html);
            setStyle(tvCell);
            tvCell.setLayoutParams(linearParams);
            tvCell.setPadding(0, 0, 0, size);
            horizontalScrollView.addView(tvCell);
            this.container.addView(horizontalScrollView);
        } else if (element.tagName().equalsIgnoreCase("hr")) {
            // Inflated with attachToRoot false so the divider gets layout params from the
            // container and is then added explicitly.
            View topSpace = LayoutInflater.from(context).inflate(R.layout.divider, this.container, false);
            this.container.addView(topSpace);
        } else if (element.tagName().equalsIgnoreCase("img")) {
            // absUrl yields an empty string when src is missing or relative with no base URI, and
            // such images add no view.
            final String url = element.absUrl("src");
            if (!StringUtils.isEmpty(url)) {
                ImageView imageView = new ImageView(this.context);
                imageView.setLayoutParams(centeredImageParams);
                MediaCache.getImageLoader().displayImage(url, imageView);
                this.container.addView(imageView);
            }
        } else if (element.tagName().equalsIgnoreCase("LINK_PREVIEW_TAG")) {
            final String url = element.absUrl("href");
            if (!StringUtils.isEmpty(url)) {
                // The pool may return null, and a new preview is inflated in that case.
                View reusablePreview = LinkPreviewPool.getInstance().acquire(context);
                if (reusablePreview == null) {
                    reusablePreview = LayoutInflater.from(context).inflate(R.layout.link_preview_layout, this.container, false);
                }
                final View preview = reusablePreview;
                // This tag lets clearLinkPreviews find the view and return it to the pool; the
                // keyed tag below stores the image view so it can be reset without a lookup.
                reusablePreview.setTag("LINK_PREVIEW_TAG");
                this.container.addView(preview);

                TextView title = preview.findViewById(R.id.link_preview_title);
                TextView anchor = preview.findViewById(R.id.link_preview_anchor);
                TextView urlInfo = preview.findViewById(R.id.link_preview_url);
                ImageView imagePreview = preview.findViewById(R.id.link_preview_image);
                reusablePreview.setTag(R.id.link_preview_image, imagePreview);

                urlInfo.setText(url);
                anchor.setText(element.ownText());

                // A pooled view may still show an earlier preview, so its image is reset before
                // the new request.
                MediaCache.getImageLoader().displayImage("", imagePreview);
                imagePreview.setImageResource(R.drawable.web);

                title.setText("");
                // LinkPreviewLoader and ImageSetter compare these tags with the preview's url and
                // drop results meant for a URL this recycled view no longer shows.
                imagePreview.setTag(url);
                title.setTag(url);
                PreviewListener previewListener = new LinkPreview(this, imagePreview, url, title);
                // Registered before the request, so a detach before the result arrives can cancel
                // it.
                registerPreview(previewListener);
                PreviewFetcher.getInstance().requestPreview(previewListener, previewListener.getUrl());

                preview.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        LinkHandler.openLink(HtmlDispaly.this.getContext(), url, null, null, true, null);
                    }
                });
                preview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long click so the parent does not also
                        // handle it.
                        HTMLTextView.showLinkOptions(url, preview, true);
                        return true;
                    }
                });
            }
        } else if (hasBlockContent(element)) {
            // Only elements holding block content are split, so text between blocks keeps its
            // inline formatting within one text view.
            Iterator<Element> childNodeIterator = element.children().iterator();
            while (childNodeIterator.hasNext()) {
                renderNode(childNodeIterator.next());
            }
        } else {
            // text() trims and normalizes whitespace, so whitespace-only elements add no view; an
            // element holding only an image and no text also ends here, because img is not counted
            // as block content.
            if (element.text().isEmpty()) {
                return;
            }
            String html = element.toString();
            HTMLTextView textView = new HTMLTextView(context);
            textView.setCensorWholeWordsOnly(this.censorWholeWords);
            setGravity(textView);
            textView.setTextHtml(html);
            setStyle(textView);
            textView.setLayoutParams(linearParams);
            this.container.addView(textView);
        }
    }

    /**
     * The selector matches the class attribute exactly, so a span carrying extra classes is not
     * converted. The span's inner HTML moves into a hidden child of an empty SPOILER-TAG.
     */
    private static void convertMdSpoilers(Document doc) {
        final Elements mdSpans = doc.select("span[class=md-spoiler-text]");
        for (Element span : mdSpans) {
            final String content = span.html();
            Element hiddenTextElement = new Element(Tag.valueOf("SPOILER-HIDDEN-TEXT-TAG"), "");
            hiddenTextElement.html(content);
            Element spoilerElement = new Element(Tag.valueOf("SPOILER-TAG"), "");
            spoilerElement.text("");
            spoilerElement.appendChild(hiddenTextElement);
            span.replaceWith(spoilerElement);
        }
    }

    /**
     * Does nothing when previews are disabled. Walks the links in order and appends a preview
     * element to the end of the body for each link that has a URL and is not on one of the two
     * listed domains, stopping after 4; with 6 such links, only the first 4 get previews. The
     * appended elements make hasBlockContent true for the body.
     */
    private static void addLinkPreviews(Document document, Elements links) {
        if (document == null || links == null || links.size() == 0 || !LinkPrefs.getInstance().isShowLinkPreview()) {
            return;
        }
        int previewsAdded = 0;
        for (int index = 0; index < links.size() && previewsAdded < 4; index++) {
            Element link = links.get(index);
            String url = link.absUrl("href");
            boolean isInternal = StringUtils.isEmpty(url) ||
                    ArrayUtils.containsAny(url, "reddit.com", "redd.it");
            if (!isInternal) {
                Element previewElement = new Element(Tag.valueOf("LINK_PREVIEW_TAG"), "");
                previewElement.attr("href", url);
                previewElement.text(link.text());
                document.body().appendChild(previewElement);
                previewsAdded++;
            }
        }
    }

    /**
     * getCachedDocument and cacheDocument are keyed by the raw HTML passed to setTextHtml;
     * shouldBlock may return null to leave the decision to the content.
     */
    public interface DocumentProvider {
        Document getCachedDocument(String html);
        Boolean shouldBlock(String html);
        void cacheDocument(String raw, Document document);
    }

    /**
     * Returning null makes renderNode fall back to HTMLTextView's own HTML rendering.
     */
    public interface SpannableProvider {
        SpannableStringBuilder toSpannable(String html);
    }

    private void setGravity(AppCompatTextView textView) {
        if (this.gravity != Gravity.NO_GRAVITY && textView != null) {
            textView.setGravity(this.gravity);
        }
    }

    /**
     * The size is set in sp; a null typeface leaves the view's current one.
     */
    private void setStyle(HTMLTextView textView) {
        textView.setTextColor(this.textColor);
        if (this.typeface != null) {
            textView.setTypeface(this.typeface);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
    }

    private static void normalizeLinks(Document document) {
        Elements links = document.select("a[href]");
        for (Element link : links) {
            String href = link.attr("href");
            // Only full web URLs get placeholder text and a domain suffix. Every other href is
            // rewritten through UrlUtils.toAbsoluteRedditUrl.
            if (Patterns.WEB_URL.matcher(href).matches()) {
                if (StringUtils.isBlank(link.text())) {
                    link.text(DialogUtils2.getString(R.string.empty_web_link_placeholder));
                }
                if (LinkPrefs.getInstance().isLinkDomainShow()) {
                    try {
                        String domain = NetworkHelper.getHostWithoutWww(href);
                        if (!StringUtils.contains(link.text(), domain)) {
                            link.after(" \u00ab<small>" + domain + "</small>\u00bb ");
                        }
                    } catch (Exception e) {
                        // the link stays without its domain if it cannot be read
                    }
                }
            } else {
                link.attr("href", UrlUtils.toAbsoluteRedditUrl(href));
            }
            if (LinkPrefs.getInstance().isEnlargeLinks()) {
                // Wrapping happens after the domain suffix was placed, so the suffix stays outside
                // the big element.
                link.wrap("<big></big>");
            }
        }
        // Receives the same link elements, with hrefs already rewritten above.
        addLinkPreviews(document, links);
    }

    /**
     * Affects only later parses; a document returned by the DocumentProvider is used whatever its
     * raw mode was.
     */
    public void setRawMode(boolean rawMode) {
        this.rawMode = rawMode;
    }

    @Override
    public void reset() {
        this.attached = false;
    }

    /**
     * In block mode the text views are collected from the container, including table cells and pre
     * blocks.
     */
    public List<TextView> getTextViewList() {
        List<TextView> textViews = new ArrayList<>();
        if (this.textOnly) {
            textViews.add(this.textView);
            return textViews;
        }
        return ViewUtils.findTextViews(this.container);
    }

    public SpannableStringBuilder toSpannable(String html) {
        if (spannableProvider == null) {
            return null;
        }
        return spannableProvider.toSpannable(html);
    }

    @Override
    protected void onAttachedToWindow() {
        // Previews resume before images, reverse to the cancel order in onDetachedFromWindow.
        super.onAttachedToWindow();
        resumePreviews();
        resumeImageLoads();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelPreviews();
        cancelImageLoads();
        super.onDetachedFromWindow();
    }

    /**
     * Child views already in the container keep their old setting until the next render creates
     * new ones.
     */
    public void setCensorWholeWordsOnly(boolean censorWholeWords) {
        this.censorWholeWords = censorWholeWords;
        if (this.textView != null) {
            this.textView.setCensorWholeWordsOnly(censorWholeWords);
        }
    }

    /**
     * Turns a titled link whose href is not a full web URL into a spoiler: the link text stays
     * visible and the title is hidden; "look" with title "secret" gives SPOILER-TAG "look" holding
     * a hidden "secret". It runs after normalizeLinks and before convertHrefSpoilers, so a link
     * converted here never reaches that pass.
     */
    private static void convertTitleSpoilers(Document doc) {
        final Elements titleLinks = doc.select("a[title]");
        for (Element link : titleLinks) {
            final String path = link.attr("href");
            if (Patterns.WEB_URL.matcher(path).matches()) {
                continue;
            }
            final String spoilerText = link.attr("title");
            final String displayText = link.text();

            Element hiddenTextElement = new Element(Tag.valueOf("SPOILER-HIDDEN-TEXT-TAG"), "");
            hiddenTextElement.text(spoilerText);
            Element spoilerElement = new Element(Tag.valueOf("SPOILER-TAG"), "");
            spoilerElement.text(displayText);
            spoilerElement.appendChild(hiddenTextElement);
            link.replaceWith(spoilerElement);
        }
    }

    private static void convertHrefSpoilers(Document doc) {
        // Only the body is searched; the link's whole inner HTML becomes the hidden text and no
        // visible text is set.
        final Elements spoilers = doc.body().getElementsByAttributeValueMatching("href", spoilerPattern);
        for (Element link : spoilers) {
            final String content = link.html();
            Element hiddenTextElement = new Element(Tag.valueOf("SPOILER-HIDDEN-TEXT-TAG"), "");
            hiddenTextElement.html(content);
            Element spoilerElement = new Element(Tag.valueOf("SPOILER-TAG"), "");
            spoilerElement.appendChild(hiddenTextElement);
            link.replaceWith(spoilerElement);
        }
    }

    private static void convertSpoilerTags(Document doc) {
        // Each <spoiler> element becomes an empty SPOILER-TAG whose hidden child holds the
        // original inner HTML.
        final Elements spoilerTags = doc.select("spoiler");
        for (Element elt : spoilerTags) {
            final String content = elt.html();
            Element hiddenTextElement = new Element(Tag.valueOf("SPOILER-HIDDEN-TEXT-TAG"), "");
            hiddenTextElement.html(content);
            Element spoilerElement = new Element(Tag.valueOf("SPOILER-TAG"), "");
            spoilerElement.text("");
            spoilerElement.appendChild(hiddenTextElement);
            elt.replaceWith(spoilerElement);
        }
    }

    public void setDocumentProvider(DocumentProvider documentProvider) {
        this.documentProvider = documentProvider;
    }

    /**
     * Stores a freshly parsed document under the raw HTML so the next call with the same string
     * skips parsing.
     */
    private void cacheDocument(String raw, Document document) {
        if (this.documentProvider == null) {
            return;
        }
        this.documentProvider.cacheDocument(raw, document);
    }

    void unregisterImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        this.pendingImages.remove(imageView);
    }

    void unregisterPreview(PreviewListener previewListener) {
        if (previewListener == null) {
            return;
        }
        this.pendingPreviews.remove(previewListener);
    }

    /**
     * Only the text-only view gets the limit; views in the container are not affected.
     */
    public void setMaxLineForVanilla(final int maxLine) {
        if (this.textView != null) {
            this.textView.setMaxLines(maxLine);
        }
    }

    public void setStringSpannnableProvider(SpannableProvider provider) {
        this.spannableProvider = provider;
    }

    /**
     * Shows the given html, styled for the given comment type.
     *
     * @param html the html to show; null is shown as empty text
     * @param type comment type like Comment_Type_Question, CommentType.Comment_Type_Answer, normal
     */
    public void setTextHtml(String html, CommentType type) {
        if (html == null) {
            html = "";
        }
        this.previousType = this.commentType;
        this.commentType = type;
        // The first call, and the first after reset, also runs initView, which loads the style.
        if (!this.attached) {
            initView(getContext());
        }
        // On a first call previousType is null, so any non-null type reloads the style here as
        // well.
        if (this.previousType != this.commentType) {
            // comment type changed, reload the style
            loadStyle();
        }
        Document document = findCachedDocument(html);
        if (document == null) {
            document = parseHtml(html, this.rawMode);
            cacheDocument(html, document);
        }
        // Remembered so that moving from one text-only content to another skips the visibility
        // switch and the clearing.
        this.wasTextOnly = this.textOnly;
        Boolean monkish = findBlockOverride(html);
        boolean hasBlock = monkish == null ? hasBlockContent(document.body()) : monkish;
        // Block mode always clears the container, so every call builds its block views again from
        // scratch.
        if (hasBlock) {
            this.textOnly = false;
            this.textView.setVisibility(GONE);
            this.container.setVisibility(VISIBLE);
            clearLinkPreviews();
        } else {
            this.textOnly = true;
            // Coming from block mode, the previews and views in the container are released and the
            // container is hidden.
            if (!this.wasTextOnly) {
                this.textView.setVisibility(VISIBLE);
                this.container.setVisibility(GONE);
                clearLinkPreviews();
            }
        }
        renderNode(document.body());
    }
}
