/*
 * Binds a list of LinkPreview items to schedule cards in a RecyclerView, showing each item's
 * title, start time and author plus a thumbnail loaded by a LinkImageTask. Each card's calendar
 * icon opens a calendar insert screen prefilled from the item, and its info icon opens the item's
 * first thumbnail URI as a link. Touches on either icon are also replayed onto the card view.
 * setItems swaps the whole list, and setSubredditName supplies the event location used by the
 * calendar action.
 */
package app.comments2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import o.o.joey.R;

import v9.LinkPreview;

import app.link.LinkHandler;

import org.apache.commons.lang3.StringUtils;

import app.util5.FontCache;
import app.util5.LinkImageTask;
import app.util5.UiHelper;
import app.util5.ViewUtils;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>  {
    /**
     * Read once in the constructor, so a later change to the device's 24-hour setting is only
     * picked up by a new adapter.
     */
    Boolean is24Hour = false;
    ArrayList<LinkPreview> items;
    String subreddit;
    private Activity activity;

    public ScheduleAdapter(ArrayList<LinkPreview> items, Context context, Activity activity) {
        this.items = items;
        new DateFormat();
        is24Hour = DateFormat.is24HourFormat(context);
        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(final ScheduleViewHolder holder, final int position) {
        // Holders are reused across positions, so the old image is blanked and the task started
        // for the previous item is cancelled before this item's thumbnail is requested.
        holder.thumbnailView.setImageResource(android.R.color.transparent);

        if (holder.imageTask != null) {
            holder.imageTask.cancel(false);
        }

        holder.nameView.setText(items.get(position).getTitle());
        Calendar sCal = Calendar.getInstance();
        final Date sDate = items.get(position).getDate();
        sCal.setTime(sDate);
        String dateformat = "dd MMM, hh:mm a";
        // For a 14:30 start the 12-hour pattern prints the time as 02:30 PM and the 24-hour
        // pattern as 14:30.
        if (is24Hour) {
            dateformat = "dd MMM, HH:mm";
        }
        java.text.DateFormat dateFormat = new SimpleDateFormat(dateformat);
        String sDates = dateFormat.format(sCal.getTime());
        holder.dateView.setText(sDates);
        holder.descriptionView.setText(items.get(position).getAuthor());

        updateInfoVisibility(holder, position);

        // Only the first thumbnail URI is loaded, and the item's date is handed to the task along
        // with it.
        if (items.get(position).getThumbnails() != null) {
            Uri linkvalue = items.get(position).getThumbnails()[0];
            holder.imageTask = new LinkImageTask(holder.thumbnailView, linkvalue.toString(), sDate);
            holder.imageTask.execute();
        }


        bindExtras(holder);
    }

    /**
     * The info icon is hidden when there are no thumbnails, which keeps its click handler from
     * reading index 0 of a null array.
     */
    private void updateInfoVisibility(ScheduleViewHolder holder, int position) {
        if (items.get(position).getThumbnails() == null) {
            holder.infoIcon.setVisibility(View.GONE);
        } else {
            holder.infoIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindExtras(ScheduleViewHolder holder) {

    }


    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedulecard, viewGroup, false);
        return new ScheduleViewHolder(v);
    }

    public void setItems(ArrayList<LinkPreview> items) {
        this.items = items;
        // The new list replaces the old one by reference and every row is rebound.
        notifyDataSetChanged();
    }

    public void setSubredditName(String subreddit) {
        this.subreddit = subreddit;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        TextView nameView;
        TextView dateView;
        TextView descriptionView;
        ImageView infoIcon;
        ImageView calendarIcon;
        View cardView;
        ImageView thumbnailView;
        LinkImageTask imageTask;

        public ScheduleViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.NameTextView);
            dateView = (TextView) v.findViewById(R.id.date_timeTextView);
            descriptionView = (TextView) v.findViewById(R.id.DescriptionTextView);
            infoIcon = (ImageView) v.findViewById(R.id.informationImageView);
            calendarIcon = (ImageView) v.findViewById(R.id.calendarplusImageView);
            cardView = v.findViewById(R.id.cardview);
            // Each icon gets both listeners: onTouch replays the gesture on the card, onClick runs
            // the icon's own action.
            calendarIcon.setOnClickListener(this);
            calendarIcon.setOnTouchListener(this);
            infoIcon.setOnTouchListener(this);
            infoIcon.setOnClickListener(this);
            thumbnailView = (ImageView) v.findViewById(R.id.thumbnail);


            // A null typeface from the cache leaves the font set by the layout.
            Typeface typefaceBold = FontCache.getTypeface(3);
            if (typefaceBold != null) {
                nameView.setTypeface(typefaceBold);

            }
            Typeface typeface = FontCache.getTypeface(2);
            if (typeface != null) {
                dateView.setTypeface(typeface);
                descriptionView.setTypeface(typeface);
            }
        }

        @Override
        public void onClick(View v) {

            if (v == calendarIcon) {
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setType("vnd.android.cursor.item/event");
                // The location is added only when StringUtils.isBlank(subreddit) is false.
                if (!StringUtils.isBlank(subreddit)) {
                    intent.putExtra("eventLocation", "r/" + subreddit);
                }
                // The title gets an " AMA" suffix, the description is the author and beginTime is
                // the item's date in epoch milliseconds.
                intent.putExtra("title", items.get(getAdapterPosition()).getTitle() + " AMA");
                intent.putExtra("description", items.get(getAdapterPosition()).getAuthor());
                intent.putExtra("beginTime", items.get(getAdapterPosition()).getDate().getTime());
                intent.setData(CalendarContract.Events.CONTENT_URI);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Raised when no installed app handles the insert intent; the user sees a
                    // toast instead of a crash.
                    UiHelper.showShortToast("No suitable Calendar app found on your device", 2);
                }
            }
            if (v == infoIcon) {
                // A null first thumbnail URI makes the click do nothing.
                final Uri linkvalue = items.get(getAdapterPosition()).getThumbnails()[0];
                if (linkvalue == null)
                    return;
                LinkHandler.openLink(infoIcon.getContext(), linkvalue.toString(), null, null, true, null);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Forwards the touch to the card, shifted into the card's coordinates
            long currentTime = motionEvent.getDownTime();
            cardView.setClickable(true);
            View firstView = view;
            View secondView = cardView;
            // With offsets 300 and 40 and a touch at (10, 5), the card receives the event at (310,
            // 45).
            int leftOffset = ViewUtils.getLeftOffset(firstView, secondView);
            int topOffset = ViewUtils.getTopOffset(firstView, secondView);
            int xValue = (int) (leftOffset + motionEvent.getX());
            int yValue = (int) (topOffset + motionEvent.getY());
            int actionValue = motionEvent.getAction();
            int metaStateValue = 0;
            // The copy keeps the original action and down time, uses that down time as its event
            // time and carries no meta state; it is recycled right after the card handles it.
            MotionEvent me = MotionEvent.obtain(currentTime, currentTime, actionValue, xValue, yValue, metaStateValue);
            cardView.onTouchEvent(me);
            me.recycle();
            // The card is clickable only while it handles the replayed event; returning false lets
            // the icon process the touch itself, so its onClick still fires.
            cardView.setClickable(false);
            return false;
        }
    }
}
