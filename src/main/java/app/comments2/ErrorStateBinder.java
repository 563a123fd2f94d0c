/*
 * Fills an ErrorViewHolder from an ErrorHandler's error type. Every case shows the same oops title
 * and picks a description by error kind. The retry button reloads the handler without clearing its
 * list, and authorization failures also mark an account refresh as pending before the reload.
 */
package app.comments2;

import android.view.View;
import android.widget.TextView;

import app.accounts.AccountManager2;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;

import o.o.joey.R;

public class ErrorStateBinder {
    public static void bindError(ErrorViewHolder holder, final ErrorHandler handler) {
        String title;
        String description;
        // Must not be null, because switching on a null enum value throws NullPointerException.
        ErrorClassifier.ErrorType errorType = handler.getErrorType();
        TextView titleView = holder.titleView;
        TextView descriptionView = holder.descriptionView;
        View retryButton = holder.retryButton;

        switch (errorType) {
            // Connection, timeout and unknown-host failures all show the no-internet message.
            case CONNECT_EXCEPTION:
            case SOCKET_TIMEOUT_EXCEPTION:
            case UNKNOWN_HOST_EXCEPTION:
                title = AppUtils.getString2(R.string.oops);
                description = AppUtils.getString2(R.string.error_no_internet);

                titleView.setText(title);
                descriptionView.setText(description);
                retryButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // false asks the handler to reload without clearing the current list.
                        handler.reload(false);
                    }
                });

                break;
            case FORBIDDEN_403:
            case UNAUTHORIZED_401:
                title = AppUtils.getString2(R.string.oops);
                // The description is the error type's toString text, not a string resource.
                description = handler.getErrorType().toString();

                titleView.setText(title);
                descriptionView.setText(description);
                retryButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // The pending flag is set before reload, so it is already in place when
                        // the reload issues its requests.
                        AccountManager2.getInstance().setRefreshPending(true);
                        handler.reload(false);
                    }
                });

                break;
            case SERVER_SIDE_ERROR:
                title = AppUtils.getString2(R.string.oops);
                description = AppUtils.getString2(R.string.error_server_side);

                titleView.setText(title);
                descriptionView.setText(description);
                retryButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        handler.reload(false);
                    }
                });

                break;
            case BAD_REQUEST_400:
            case NOT_FOUND_404:

                title = AppUtils.getString2(R.string.oops);
                description = handler.getErrorType().toString();

                titleView.setText(title);
                descriptionView.setText(description);
                retryButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        handler.reload(false);
                    }
                });

                break;
            // Any error type not listed above gets the generic message.
            default:
                title = AppUtils.getString2(R.string.oops);
                description = AppUtils.getString2(R.string.error_generic);

                titleView.setText(title);
                descriptionView.setText(description);
                retryButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        handler.reload(false);
                    }
                });

        }
    }
}
