/*
 * Caches the views of one font row and sets up its WebView preview with a transparent background,
 * JavaScript enabled, and a PreviewJsInterface registered as "app" so page script can call
 * fontLoaded.
 */
package fonts;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class FontViewHolder extends RecyclerView.ViewHolder
{
    public final TextView fontName;
    public final TextView fontStyle;
    public final WebView preview;
    public final ImageView selectButton;

    public FontViewHolder(View itemView)
    {
        super(itemView);
        fontName = (TextView) itemView.findViewById(R.id.font_name_textView);
        fontStyle = (TextView) itemView.findViewById(R.id.font_style_textView);
        preview = (WebView) itemView.findViewById(R.id.font_preview_webview);
        selectButton = (ImageView) itemView.findViewById(R.id.select_font);
        preview.setBackgroundColor(Color.TRANSPARENT);
        preview.getSettings().setJavaScriptEnabled(true);
        // Each holder gets its own bridge bound to its own WebView, so a load report makes only
        // that row visible.
        preview.addJavascriptInterface(new FontItemBinder.PreviewJsInterface(preview), "app");
    }
}
