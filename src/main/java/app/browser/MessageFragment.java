/*
 * Shows a single message as an error view. newInstance stores the text under "EXTRA_MESSAGE" only
 * when it is not blank, onCreate reads it back, and onCreateView passes it to ErrorViewBuilder. A
 * blank or missing message therefore reaches the builder as null.
 */
package app.browser;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;
import loading.ErrorViewBuilder;

public class MessageFragment extends androidx.fragment.app.VisibleFragment {
    private String message;

    private void readMessageArgument() {
        BaseBundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // The key must match the one written in newInstance; if it is absent, message becomes
        // null.
        message = arguments.getString("EXTRA_MESSAGE", null);
    }

    public static MessageFragment newInstance(String message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        // Null, empty or whitespace-only text is left out of the arguments.
        if (!StringUtils.isBlank(message)) {
            args.putString("EXTRA_MESSAGE", message);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMessageArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ErrorViewBuilder.createForError(null, getContext(), container, true, message);
    }
}
