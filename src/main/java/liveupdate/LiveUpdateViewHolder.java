/*
 * Holds the child views of one live update row, looked up once when the holder is built so binding
 * code reads the public fields without repeated lookups. The constructor also sets the row's
 * WebView up to run JavaScript on a transparent background and applies fixed typefaces to the
 * title, read-more and provider labels.
 */
package liveupdate;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.FontPrefs;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

class LiveUpdateViewHolder extends RecyclerView.ViewHolder {
    public final ImageView refreshIcon;
    public final View nonWebViewContainer;
    public final TextView providerView;
    public final TextView providerAuthorView;
    public final ImageView imageView;
    public final TextView titleView;
    public final HtmlDispaly descriptionView;
    public final TextView readMoreView;
    public final TextView timeView;
    public final WebView webView;
    public final View overflowMenu;
    public final View backgroundView;
    public final View blockedOverlay;
    public final TextView redditAuthorView;

    public LiveUpdateViewHolder(View itemView) {
        super(itemView);
        overflowMenu = itemView.findViewById(R.id.overflow_menu);
        backgroundView = itemView.findViewById(R.id.background);
        // The cast requires R.id.webView to be a WebView in the row layout; any other view type
        // throws ClassCastException at construction, as do the other casts here.
        webView = (WebView) itemView.findViewById(R.id.webView);
        timeView = (TextView) itemView.findViewById(R.id.timeTextView);
        refreshIcon = (ImageView) itemView.findViewById(R.id.refreshIcon);
        nonWebViewContainer = itemView.findViewById(R.id.nonWebViewContainer);
        providerView = (TextView) itemView.findViewById(R.id.providerTextView);
        providerAuthorView = (TextView) itemView.findViewById(R.id.providerAuthorTextView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        titleView = (TextView) itemView.findViewById(R.id.titleTextView);
        descriptionView = (HtmlDispaly) itemView.findViewById(R.id.descriptionHtmlDisplay);
        readMoreView = (TextView) itemView.findViewById(R.id.readMoreTextView);
        redditAuthorView = (TextView) itemView.findViewById(R.id.redditAuthorTextView);
        blockedOverlay = itemView.findViewById(R.id.blocked_overlay);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // A transparent background lets the row background show through the WebView.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The title font is read from the shared FontPrefs instance once, at construction time.
        titleView.setTypeface(FontPrefs.getInstance().getTitleTypeface().getTypeface());
        // Passing the current typeface keeps its family and only adds the bold style.
        readMoreView.setTypeface(readMoreView.getTypeface(), Typeface.BOLD);
        providerView.setTypeface(providerView.getTypeface(), Typeface.BOLD);
    }
}
