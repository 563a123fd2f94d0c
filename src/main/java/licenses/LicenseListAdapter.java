/*
 * Builds each row in code as a vertical LinearLayout holding two TextViews, and binds a
 * LicenseItem to it by position. The click listener is set again on each bind, so a recycled row
 * opens the URL of its current item. A failed launch, such as a URL that no app handles, is
 * swallowed, and a null list shows no rows.
 */
package licenses;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LicenseItem;

/**
 * Lists the credits, one row each with the title over its owner; tapping a row opens its licence.
 */
public class LicenseListAdapter extends RecyclerView.Adapter<LicenseListAdapter.LicenseHolder> {
    private final List<LicenseItem> items;

    public LicenseListAdapter(List<LicenseItem> items) {
        this.items = items;
    }

    @Override
    public LicenseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 16 dp to pixels for this screen, e.g. 32 px at a density of 2. Rows get that
        // padding on the sides and half of it above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView owner = new TextView(parent.getContext());
        owner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(title);
        row.addView(owner);
        return new LicenseHolder(row, title, owner);
    }

    @Override
    public void onBindViewHolder(LicenseHolder holder, int position) {
        // The item is final so that the listener reads the item bound here.
        final LicenseItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.owner.setText(item.getOwner());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                // NEW_TASK lets the view's context start the activity even when that context is
                // not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the two TextViews so that binding does not look them up again.
     */
    static class LicenseHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView owner;

        LicenseHolder(View itemView, TextView title, TextView owner) {
            super(itemView);
            this.title = title;
            this.owner = owner;
        }
    }
}
