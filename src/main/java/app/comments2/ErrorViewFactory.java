/*
 * Builds the single error row used by StatusAdapter in three ways: from an ApiError source, with
 * no detail, or from a classified ErrorType. Each one builds its view through ErrorViewBuilder,
 * attaches the given retry action to the view's retryButton and wraps the view in an
 * ErrorMessageViewHolder. A null retry action is allowed and makes the button do nothing. The
 * type-based variant differs in two ways: authorization errors mark an account refresh as pending
 * before retrying, and bad-request and not-found errors relabel the button.
 */
package app.comments2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.accounts.AccountManager2;
import app.ui3.ClickListener;
import app.util5.ErrorClassifier;
import loading.ErrorViewBuilder;
import loading.LoginRequiredTask;
import api.ApiError;

import o.o.joey.R;

public class ErrorViewFactory {
    public static RecyclerView.ViewHolder createSourceErrorView(ApiError errorSource, Runnable retryAction, ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The offline-hint flag depends on login state and on the kind of source; see
        // isOfflineHintAllowed.
        View view = ErrorViewBuilder.createForTask(context, errorSource, parent, isOfflineHintAllowed(errorSource), null);

        // The built layout must contain retryButton; otherwise this lookup returns null and
        // setting the listener throws.
        Button tryAgainButton = (Button) view.findViewById(R.id.retryButton);

        tryAgainButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Checked at click time, so a null action leaves the button inert.
                if (retryAction != null) {
                    retryAction.run();
                }
            }
        });

        return new ErrorMessageViewHolder(view);
    }

    /**
     * True only for a logged-out user whose error source is a LoginRequiredTask.
     */
    private static boolean isOfflineHintAllowed(ApiError error) {
        return !AccountManager2.getInstance().isLoggedIn() && error instanceof LoginRequiredTask;
    }

    public static RecyclerView.ViewHolder createGenericErrorView(Runnable retryAction, ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built with no error type and with the hint flag false.
        View view = ErrorViewBuilder.createForError(null, context,
                parent, false, null);

        view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (retryAction != null) {
                    retryAction.run();
                }
            }
        });

        return new ErrorMessageViewHolder(view);
    }

    public static RecyclerView.ViewHolder createErrorViewForType(ErrorClassifier.ErrorType errorType, Runnable retryAction, ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // errorType must not be null here; StatusAdapter calls this method only when a type is
        // set.
        switch (errorType) {
            // Network failures just rerun the retry action.
            case CONNECT_EXCEPTION:
            case SOCKET_TIMEOUT_EXCEPTION:
            case UNKNOWN_HOST_EXCEPTION:

                view = ErrorViewBuilder.createForError(errorType, context,
                        parent, false, null);

                view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });

                break;
            case FORBIDDEN_403:
            case UNAUTHORIZED_401:
                view = ErrorViewBuilder.createForError(errorType, context,
                        parent, false, null);

                view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // The refresh flag is set first, so it is in place before the retry runs.
                        AccountManager2.getInstance().setRefreshPending(true);
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });

                break;
            case SERVER_SIDE_ERROR:
                view = ErrorViewBuilder.createForError(errorType, context,
                        parent, false, null);

                view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });

                break;
            case BAD_REQUEST_400:
            case NOT_FOUND_404:

                view = ErrorViewBuilder.createForError(errorType, context,
                        parent, false, null);

                Button button = (Button) view.findViewById(R.id.retryButton);
                button.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });

                // Only these two types replace the button label with the try-again string.
                button.setText(R.string.try_again_button);

                break;
            // SEARCH_DOWN and the default case behave like the network cases: build by type and
            // rerun the action.
            case SEARCH_DOWN:
                view = ErrorViewBuilder.createForError(errorType, context, parent, false, null);

                view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });
                break;
            default:
                view = ErrorViewBuilder.createForError(errorType, context,
                        parent, false, null);
                view.findViewById(R.id.retryButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (retryAction != null) {
                            retryAction.run();
                        }
                    }
                });
                break;
        }

        // This holder type lets StatusAdapter override the title, message and image at bind time.
        return new ErrorMessageViewHolder(view);
    }
}
