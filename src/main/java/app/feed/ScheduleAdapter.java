/*
 * Binds LinkPreview items into schedule cards in a RecyclerView. Each card shows the title, a
 * formatted date and the author, and starts a LinkImageTask for the first thumbnail when
 * thumbnails exist. The view holder handles two buttons: the calendar button opens a calendar
 * insert intent filled from the item, and the info button opens the first thumbnail URI through
 * LinkHandler. Touches on either button are replayed onto the card view.
 */
package app.feed;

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

import app.core.DialogUtils;
import app.util5.LinkImageTask;
import app.util5.ViewUtils;
import app.util5.FontCache;
import app.link.LinkHandler;
import v9.LinkPreview;
import org.apache.commons.lang3.StringUtils;

/**
 * An adapter with the ability to asyncronously load thumbnails
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    Boolean is24Hour = false;
    String subreddit;
    ArrayList<LinkPreview> items;
    private Activity activity;
    public ScheduleAdapter(ArrayList<LinkPreview> items, Context context, Activity activity) {
        this.items = items;
        DateFormat dateFormat = new DateFormat();
        // The 12- or 24-hour choice is read once here, so the device setting is not read again for
        // the life of this adapter.
        is24Hour = dateFormat.is24HourFormat(context);

        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(final ScheduleViewHolder holder, int position) {
        // Holders are recycled, so the image is blanked and any task left on this holder is
        // cancelled before the new item is bound.
        holder.thumbnail.setImageResource(android.R.color.transparent);
        if (holder.imageTask != null) holder.imageTask.cancel(false);

        holder.titleView.setText(items.get(position).getTitle());
        Calendar now = Calendar.getInstance();
        Date timeUTC = items.get(position).getDate();

        // SimpleDateFormat uses the default locale and time zone, so with an English locale 14:30
        // on 5 March shows as "05 Mar, 14:30" in 24-hour mode and "05 Mar, 02:30 PM" otherwise.
        now.setTime(timeUTC);
        String timeFormat;
        if (is24Hour)
            timeFormat = "dd MMM, HH:mm";
        else
            timeFormat = "dd MMM, hh:mm a";

        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        String ts = sdf.format(now.getTime());

        holder.dateView.setText(ts);

        holder.descriptionView.setText(items.get(position).getAuthor());
        setInfoVisibility(holder, position);
        // Only the first thumbnail is loaded, and the item's date is passed to the task as well.
        if (items.get(position).getThumbnails() != null){
           Uri imageurl = items.get(position).getThumbnails()[0];
            holder.imageTask = new LinkImageTask(holder.thumbnail, imageurl.toString(), timeUTC);
            holder.imageTask.execute();

        }

        bindOptional(holder);

    }
    private void bindOptional(ScheduleViewHolder holder) {
    }

    private void setInfoVisibility(ScheduleViewHolder holder, int position) {
        // The info button appears under the same condition that starts the image load, so a click
        // on it always finds a thumbnails array.
        if (items.get(position).getThumbnails() == null) {
            holder.infoButton.setVisibility(View.GONE);
        } else {
            holder.infoButton.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedulecard, parent, false);

        return new ScheduleViewHolder(itemView);
    }

    public void setItems(ArrayList<LinkPreview> items) {
        // The given list is kept as the adapter's list, and the whole RecyclerView is redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The subreddit is read only when the calendar intent is built; a null or empty value leaves
     * the event location unset.
     */
    public void setSubreddit(String subreddit) {
        this.subreddit = subreddit;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        TextView titleView;
        TextView dateView;
        TextView descriptionView;
        ImageView infoButton;
        ImageView calendarButton;
        View cardView; //Touchable

        ImageView thumbnail;
        //Handle image
        LinkImageTask imageTask;

        public ScheduleViewHolder(View view) {

            super(view);
            titleView = (TextView) view.findViewById(R.id.NameTextView);
            dateView = (TextView) view.findViewById(R.id.date_timeTextView);
            descriptionView = (TextView) view.findViewById(R.id.DescriptionTextView);
            infoButton = (ImageView) view.findViewById(R.id.informationImageView);
            calendarButton = (ImageView) view.findViewById(R.id.calendarplusImageView);
            cardView = view.findViewById(R.id.cardview);

            // Each button gets both listeners; onTouch returns false, so the click still reaches
            // onClick.
            calendarButton.setOnClickListener(this);
            calendarButton.setOnTouchListener(this);

            infoButton.setOnTouchListener(this);
            infoButton.setOnClickListener(this);

            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            // If FontCache returns null, the layout's own typeface is kept.
            Typeface condensedType = FontCache.getTypeface(3);
            if (condensedType != null)
                titleView.setTypeface(condensedType);

            Typeface textType = FontCache.getTypeface(2);
            if (textType != null) {
                dateView.setTypeface(textType);
                descriptionView.setTypeface(textType);
            }
        }
        @Override
        public void onClick(View v) {
            if (v == calendarButton) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");

                if (!StringUtils.isEmpty(subreddit))
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "r/" + subreddit);
                // The position is read at click time, so the event uses the item now at this
                // holder's position. The title gets " AMA" appended, and the begin time is the
                // item's date in epoch milliseconds.
                intent.putExtra(CalendarContract.Events.TITLE, items.get(getAdapterPosition()).getTitle() + " AMA");
                intent.putExtra(CalendarContract.Events.DESCRIPTION, items.get(getAdapterPosition()).getAuthor());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, items.get(getAdapterPosition()).getDate().getTime());
                intent.setData(CalendarContract.Events.CONTENT_URI);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showToast("No suitable Calendar app found on your device", 2);
                }
            } else if (v == infoButton) {
                Uri thumbnail = items.get(getAdapterPosition()).getThumbnails()[0];
                if (thumbnail == null) {
                    return;
                }
                LinkHandler.openLink(infoButton.getContext(), thumbnail.toString(), null, null, true, null);


            }

        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Forward the touch to the card so it shows its pressed state
            long downTime = event.getDownTime();
            // The card is made clickable only while it handles the replayed event, then set back
            // to not clickable.
            cardView.setClickable(true);
            // Button-relative coordinates are shifted by the offsets ViewUtils gives for v within
            // cardView, so with offsets of 200 and 40 a touch at (10, 5) replays at (210, 45).
            int xOffset = ViewUtils.getLeftOffset(v, cardView);
            int yOffset = ViewUtils.getTopOffset(v, cardView);
            int x = (int) (xOffset + event.getX());
            int y = (int) (yOffset + event.getY());
            MotionEvent t = MotionEvent.obtain(downTime, downTime, event.getAction(), x, y, 0);
            cardView.onTouchEvent(t);
            // The event from obtain is recycled once the card has handled it.
            t.recycle();
            cardView.setClickable(false);
            return false;

        }
    }
}
