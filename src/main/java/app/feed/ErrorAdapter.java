/*
 * Shows one error row in a RecyclerView: a fixed title with an optional image above it, a message,
 * and a button that runs the action given to the constructor. The message comes from an error
 * type, an ApiError or a setter. Each setter stores its value and calls notifyDataSetChanged, so
 * the single row is bound again with the new text or image. The button is hidden when the action
 * is null.
 */
package app.feed;

import api.ApiError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.comments2.ErrorViewHolder;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;

import o.o.joey.R;

/**
 * A list of one row that tells what went wrong, with a button that runs the given action (a retry,
 * mostly). The message defaults to the error type's message.
 */
public class ErrorAdapter extends RecyclerView.Adapter<ErrorViewHolder> {

    private final Runnable action;
    private String message;
    private String buttonText;
    private int imageRes;

    /**
     * A null errorType leaves message null, so the description shows no text until setMessage is
     * called.
     */
    public ErrorAdapter(ErrorClassifier.ErrorType errorType, Runnable action) {
        this.action = action;
        if (errorType != null) {
            message = errorType.getMessage();
        }
    }

    public ErrorAdapter(ApiError error, Runnable action) {
        // The cast picks this constructor over the ApiError one, since a bare null would match
        // both.
        this((ErrorClassifier.ErrorType) null, action);
        // error is dereferenced, so a null error throws NullPointerException; its message replaces
        // the null that the delegated call left.
        message = error.getMessage();
    }

    public ErrorAdapter(Runnable action) {
        this((ErrorClassifier.ErrorType) null, action);
    }

    public void setMessage(String message) {
        this.message = message;
        notifyDataSetChanged();
    }

    public void setMessageRes(int messageRes) {
        setMessage(AppUtils.getString2(messageRes));
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        notifyDataSetChanged();
    }

    public void setActionRes(int actionRes) {
        setButtonText(AppUtils.getString2(actionRes));
    }

    public void setImage(int imageRes) {
        this.imageRes = imageRes;
        notifyDataSetChanged();
    }

    @Override
    public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
        return new ErrorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ErrorViewHolder holder, int position) {
        holder.titleView.setText(AppUtils.getString2(R.string.oops));
        // imageRes starts at 0, which here means no drawable above the title until setImage is
        // called.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        holder.descriptionView.setText(message);
        // Without a button text, the button keeps its current label, which is the one from the
        // layout unless one was set before.
        if (buttonText != null) {
            holder.retryButton.setText(buttonText);
        }
        holder.retryButton.setVisibility(action == null ? View.GONE : View.VISIBLE);
        holder.retryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the state of message or action.
        return 1;
    }
}
