package loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiError;
import app.util5.ErrorClassifier;
import o.o.joey.R;

/**
 * Builds the error view shown in place of content that failed to load: a message and a retry
 * button. With noRetry the button is hidden and the message says that retrying will not help. A
 * given message replaces the one of the error type; a null type is a generic error.
 */
public class ErrorViewBuilder {

    public static View createForError(ErrorClassifier.ErrorType errorType, Context context, ViewGroup parent,
                                      boolean noRetry, String message) {
        if (message == null) {
            ErrorClassifier.ErrorType type = errorType != null ? errorType : ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION;
            message = noRetry ? type.getNoRetryMessage() : type.toString();
        }
        return build(context, parent, noRetry, message);
    }

    /**
     * The view for a failed request. Its cause is not kept, so the message is the generic one
     * unless a message is given.
     */
    public static View createForTask(Context context, ApiError error, ViewGroup parent, boolean noRetry,
                                     String message) {
        return createForError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, context, parent, noRetry, message);
    }

    private static View build(Context context, ViewGroup parent, boolean noRetry, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.error_itemview, parent, false);
        TextView messageView = view.findViewById(R.id.error_message_textView);
        if (messageView == null) {
            messageView = view.findViewById(R.id.description);
        }
        if (messageView != null) {
            messageView.setText(message);
        }
        View retryButton = view.findViewById(R.id.retryButton);
        if (retryButton != null) {
            retryButton.setVisibility(noRetry ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}
