/*
 * Single-row adapter for an error or status state. The constructor used decides the row's view,
 * which ErrorViewFactory builds with the retry action: an ApiError source takes precedence, then
 * no type gives the generic view and a type gives the type-specific view. A title, message or
 * image set through the setters overrides the built view's content when the row is bound.
 */
package app.comments2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import api.ApiError;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Runnable retryAction;
    private ApiError errorSource;
    ErrorClassifier.ErrorType errorType;
    String title = null;
    String message = null;
    int imageRes = 0;

    public StatusAdapter(ApiError errorSource, Runnable retryAction) {
        this.errorSource = errorSource;
        this.retryAction = retryAction;
    }

    public StatusAdapter(Runnable retryAction) {
        this.retryAction = retryAction;
    }

    public StatusAdapter(ErrorClassifier.ErrorType errorType, Runnable retryAction) {
        this.errorType = errorType;
        this.retryAction = retryAction;
    }

    public void setMessageRes(int messageRes) {
        // Resolves the string immediately and stores it exactly as setMessage does.
        setMessage(AppUtils.getString2(messageRes));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitleRes(int titleRes) {
        setTitle(AppUtils.getString2(titleRes));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the state.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (holder1 instanceof ErrorMessageViewHolder) {
            ErrorMessageViewHolder holder = (ErrorMessageViewHolder) holder1;

            // Each override applies only when set; null text and an image id of 0 keep what the
            // factory built.
            if (title != null) {
                holder.messageView.setText(title);
            }

            if (message != null) {
                holder.retryButton.setText(message);
            }

            if (imageRes != 0) {
                holder.imageView.setImageResource(imageRes);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // errorSource is checked first; when it is absent, a null errorType selects the generic
        // view.
        if (errorSource != null) {
            return ErrorViewFactory.createSourceErrorView(errorSource, retryAction,  parent);
        } else if (errorType == null) {
            return ErrorViewFactory.createGenericErrorView(retryAction, parent);
        } else {
            return ErrorViewFactory.createErrorViewForType(errorType, retryAction, parent);
        }
    }
}
