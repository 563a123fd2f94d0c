/*
 * Holds the views of one Q/A comment row, looked up once when the holder is built. Tapping the
 * author name scrolls its horizontal scroll view across the line to show the part cut off at the
 * right edge. Tapping again while that scroll runs cancels it, and the next tap starts a new one.
 */
package app.comments2;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.CustomViews.CustomLinearLayout;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

public  class CommentHolder  extends RecyclerView.ViewHolder {
	public final TextView authorName;
	public final View background;
	public final View blockedOverlay;
	public final View overflowMenu;
	public final TextView label;
	public final CustomLinearLayout labelStrip;
	public final HtmlDispaly htmlDisplay;
	public final HorizontalScrollView authorScroll;
	ObjectAnimator scrollAnimator = null;

	public CommentHolder(View itemView) {
		super(itemView);
		overflowMenu = itemView.findViewById(R.id.overflow_menu);
		blockedOverlay = itemView.findViewById(R.id.blocked_overlay);
		labelStrip = (CustomLinearLayout) itemView.findViewById(R.id.labelStrip);
		background = itemView.findViewById(R.id.background);
		label = (TextView) itemView.findViewById(R.id.label);
		authorScroll = (HorizontalScrollView) itemView.findViewById(R.id.authorNameHorizontalScrollView);
		authorName = (TextView) itemView.findViewById(R.id.authorName);
		htmlDisplay = (HtmlDispaly) itemView.findViewById(R.id.htmlDisplay_commentNode);

		setupScrollOnClick(authorName);

	}


	private void setupScrollOnClick(final TextView label) {
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HorizontalScrollView scrollView = authorScroll;
				if (scrollAnimator != null && scrollAnimator.isRunning()) {
					scrollAnimator.cancel();
				} else {
					// Each start creates a new animator toward the child's full width, with 200 ms
					// per hidden character. For example, a 300 px, 30-character line gives 10 px
					// per character; in a 200 px view that is 10 hidden characters and 2000 ms. A
					// line that fits gets 0 ms.
					scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", scrollView.getChildAt(0).getWidth());
					TextView textView = (TextView) scrollView.getChildAt(0);
					String text = textView.getText().toString();
					int duration = computeScrollDuration(scrollView, textView, text);
					duration *= 200;
					scrollAnimator.setDuration(duration);
					scrollAnimator.setInterpolator(new LinearInterpolator());
					scrollAnimator.start();
				}
			}
		});
	}


	// Number of characters hidden beyond the visible width of the scroll view
	private int computeScrollDuration(HorizontalScrollView scrollView, TextView textView, String text) {
		// With empty text the float division gives NaN, which casts to 0, so the duration is 0
		// rather than an exception.
		Paint paint = textView.getPaint();
		float width = paint.measureText(text);
		float charWidth = width / text.length();
		return Math.max(0, (int) ((width - scrollView.getMeasuredWidth()) / charWidth));
	}




	public void clearAnimation() {
		this.itemView.clearAnimation();
	}
}
