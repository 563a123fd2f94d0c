/*
 * Forwards the text typed in the flair edit dialog, together with the edited template, to the
 * adapter's FlairListener; nothing happens when the adapter has no listener.
 */
package app.presenter;

import com.afollestad.materialdialogs.MaterialDialog;

class FlairInputCallback implements MaterialDialog.InputCallback {
    final FlairEditClickListener listener;

    FlairInputCallback(FlairEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        if (listener.adapter.listener != null) {
            listener.adapter.listener.onFlairChanged(listener.flair, input.toString());
        }
    }
}
