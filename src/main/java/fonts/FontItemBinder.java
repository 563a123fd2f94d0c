/*
 * Binds one font family to a FontViewHolder row: the family name, a plural count of styles, a
 * WebView preview, and a select button that opens a variant picker dialog. The preview comes from
 * a shared HTML template by plain placeholder substitution with the family name, the theme's text
 * color and a pangram chosen by row position. A nested JavaScript bridge lets the page report that
 * the font has loaded, and the WebView is then made visible on the main thread.
 */
package fonts;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.common.net.UrlEscapers;

import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import joey.jacksonModels.FontFamily;

import theme.ThemeManager;

import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils2;
import app.util5.FileUtils;
import app.util5.UiHelper;

import app.codec.ApiKeyDecryptor;

class FontItemBinder
{
    Context context;
    FontViewHolder holder;
    FontFamily fontItem;
    FontDownloadTask.DownloadCallback listener;
    public static final String fontPreviewTemplate;
    private static final String[] pangrams;
    private int position;
    static {
        pangrams = MyApplication.getInstance().getResources().getStringArray(R.array.pangram_array);

        fontPreviewTemplate= ApiKeyDecryptor.decrypt(FileUtils.readAssetText(MyApplication.getInstance(),"efontname.html"));
    }

    public FontItemBinder(FontViewHolder holder, FontFamily fontItem, FontDownloadTask.DownloadCallback listener, int pos)
    {
        this.holder = holder;
        this.fontItem  = fontItem;
        this.context = holder.itemView.getContext();
        this.listener = listener;
        this.position = pos;
    }

    private void bindSelectButton()
    {
        holder.selectButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void onClicked(View v)
            {
                fontItem.getVariants();
                MaterialDialog.Builder builder = DialogUtils2.builder(context);
                // The adapter receives the dialog only after build, because the builder needs the
                // adapter first.
                FontVariantAdapter adapter = new FontVariantAdapter(fontItem, context, listener);
                builder.adapter(adapter, null);
                MaterialDialog dialog = builder.build();
                adapter.setDialog(dialog);
                UiHelper.showFullscreenDialog(dialog);
            }
        });
    }
    public static void loadPreview(WebView preview, String fontName, String colorName, String text)
    {
        String html = fontPreviewTemplate;
        // The text before the first colon is the CSS family name, e.g. "Roboto:700" gives
        // "Roboto"; a name without a colon is used whole.
        String fontFamily = fontName.split(":")[0];
        // Each placeholder is replaced as a regular expression over the whole template, so every
        // occurrence is substituted.
        html = StringUtils.replaceAll(html, "fontname", fontName);
        html = StringUtils.replaceAll(html, "fontnamforcss", fontFamily);
        html = StringUtils.replaceAll(html, "colorname", colorName);
        html = StringUtils.replaceAll(html, "preview_text", text);

        try
        {
            // From here on, text holds the escaped form, while the raw text was already placed at
            // preview_text above; if escaping throws, the raw text is kept.
            text = UrlEscapers.urlFormParameterEscaper().escape(text);
        }
        catch (Exception ignored)
        {

        }

        // the template's font_domain placeholder receives the URL-escaped preview text
        html = StringUtils.replaceAll(html, "font_domain",text);
        preview.loadData(html, "text/html", "UTF-8");
    }
    public static String currentTextColorRgb() {
        int textColor = ThemeManager.getInstance().getCurrentTheme().getMainTextColor();
        // Produces a CSS color and drops alpha, e.g. a main text color of 0xFF336699 gives "
        // rgb(51,102,153)".
        return " rgb("
                + Color.red(textColor) +
                "," +
                Color.green(textColor) +
                "," +
                Color.blue(textColor) +
                ")";
    }

    public void bind()
    {
        // Clears any page left from a font bound earlier, since holders are recycled; rows with no
        // variants keep this blank page.
        holder.preview.loadUrl("about:blank");
        holder.fontName.setText(fontItem.getFamily());
        List<String> variants = fontItem.getVariants();
        if(null == variants || variants.size() == 0)
        {
            holder.fontStyle.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.fontStyle.setVisibility(View.VISIBLE);
            holder.fontStyle.setText(
                    context.getResources().getQuantityString(
                            R.plurals.font_styles,
                            fontItem.getVariants().size(),
                            fontItem.getVariants().size()
                    )
            );

            // Cycles through the pangrams by row, e.g. position 7 with 5 pangrams uses index 2.
            String selectedPangram = pangrams[position % pangrams.length];

            loadPreview(holder.preview,fontItem.getFamily(), currentTextColorRgb(), selectedPangram);
        }
        bindSelectButton();
    }

    /**
     * FontViewHolder exposes this class to page script under the name "app".
     */
    public static class PreviewJsInterface
    {
        private WebView webView;
        public PreviewJsInterface(WebView webView)
        {
            this.webView = webView;
        }

        @JavascriptInterface
        public void fontLoaded(String font, boolean isLoaded) {
            // Only a successful load changes visibility, and only to VISIBLE; a failed load leaves
            // the WebView as it was.
            if(isLoaded)
            {
                // JavascriptInterface methods are normally called on a WebView background thread,
                // so the view change is posted to the main thread unless already there.
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    if (webView != null)
                    {
                        webView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                UiHelper.runOnMainThread(new Runnable()
                {
                    public void run()
                    {
                        if (webView != null)
                        {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
