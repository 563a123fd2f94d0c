/*
 * Handles the Edit button of a flair row. It opens a text input dialog filled in with the
 * template's current text and closes the flair chooser. The false argument disallows empty input.
 * The entered text goes to FlairInputCallback, which reads this listener's adapter and flair.
 */
package app.presenter;

import android.view.View;

import net.dean.jraw.models.FlairTemplate;

import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

class FlairEditClickListener extends ClickListener {
    final FlairAdapter adapter;
    final FlairTemplate flair;

    FlairEditClickListener(FlairAdapter adapter, FlairTemplate flair) {
        this.adapter = adapter;
        this.flair = flair;
    }

    @Override
    public void onClicked(View v) {
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(MyApplication.getCurrentActivity())
                .title(R.string.set_post_flair)
                .input(AppUtils.getString2(R.string.flair_hint), flair.getText(), false, new FlairInputCallback(this))
                .build();
        UiHelper.showFullscreenDialog(dialog);
        UiHelper.dismissDialog(adapter.dialog);
    }
}
