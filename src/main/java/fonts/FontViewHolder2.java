/*
 * Holds one variant row's preview WebView and select image, found once when the holder is created;
 * the WebView has JavaScript enabled before the adapter loads any preview into it.
 */
package fonts;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.R;

public class FontViewHolder2 extends RecyclerView.ViewHolder {

    public final WebView previewWebView;
    public final ImageView selectImage;

    public FontViewHolder2(View view) {
        super(view);
        previewWebView = (WebView) view.findViewById(R.id.font_preview_webview);
        selectImage = (ImageView) view.findViewById(R.id.select_font);
        // The transparent background lets the row background show through the preview.
        previewWebView.setBackgroundColor(Color.TRANSPARENT);
        previewWebView.getSettings().setJavaScriptEnabled(true);
    }
}
