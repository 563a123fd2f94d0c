/*
 * Shows a message in an error-style view: newInstance stores a non-empty message in the fragment
 * arguments, onCreate reads it back into a field, and onCreateView passes that field to
 * ErrorViewBuilder.createForError. A missing or empty message leaves the field null.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import loading.ErrorViewBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * Displays a message view
 */
public class MessageFragment extends androidx.fragment.app.VisibleFragment {
    private String message;

    private void readMessageArgument() {
        Bundle extra = getArguments();

        if(extra == null) {
            return;
        }

        message = extra.getString("EXTRA_MESSAGE", null);
    }

    public static MessageFragment newInstance(String message) {
        MessageFragment fragment = new MessageFragment();
        Bundle extra = new Bundle();

        // Empty or null messages are not stored, so readMessageArgument falls back to its null
        // default.
        if(!StringUtils.isEmpty(message)) {
            extra.putString("EXTRA_MESSAGE", message);
        }

        fragment.setArguments(extra);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMessageArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {
        // The view is rebuilt from the field each time, so after a re-creation the message comes
        // back from the arguments.
        return ErrorViewBuilder.createForError(null, getContext(), container, true, message);
    }
}
