/*
 * Supplies a RecyclerView with exactly one row: a spinner inflated to fill the parent and tinted
 * by ThemeTinter. The row never changes, so binding does nothing.
 */
package app.sidebar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeTinter;
import o.o.joey.R;

public class LoadingSpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_spinner_match_parent, parent, false);

        ThemeTinter.tintProgressBar((ProgressBar)v.findViewById(R.id.progressBar));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(v){};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
