/*
 * Declares the two callback interfaces that CommentListAdapter implements and also forwards to:
 * list-change notifications by position, plus a primary and a secondary action.
 */
package app.comments;

import app.util5.ErrorClassifier;

public abstract class CommentCallbacks {
    public interface ActionListener {
        void onPrimary();

        void onSecondary();
    }

    public interface CommentListener {
        void onItemInserted(int position);

        void onDataChanged();

        void onItemChanged(int position);

        void onRefresh();

        void onItemRemoved(int position);

        void onLoadError(ErrorClassifier.ErrorType errorType);
    }
}
