package holder;

import android.view.View;

public abstract class SelectableViewHolder extends WrappedViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected final eu.davidea.flexibleadapter.FlexibleAdapter adapter;

    /**
     * The holder takes the clicks and long clicks of its content view.
     */
    public SelectableViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean wrap) {
        super(view, adapter, wrap);
        this.adapter = adapter;
        getContentView().setOnClickListener(this);
        getContentView().setOnLongClickListener(this);
    }

    /**
     * Called when a drag or swipe of the row at position i changes to state i2.
     */
    public void onRangeChanged(int i, int i2) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
