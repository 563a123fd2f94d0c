/*
 * Holds the views of one Q&A comment row and lets a tap on the author name scroll that name
 * through its horizontal scroll view. A tap either cancels a running scroll or starts an
 * ObjectAnimator on scrollX toward the width of the scroll view's first child. The animation's
 * duration comes from an estimate of how many characters overflow.
 */
package app.feed;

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

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public final View overflowMenu;
    public final View blockedOverlay;
    public final CustomLinearLayout labelStrip;
    public final View background;
    public final TextView label;
    public final HorizontalScrollView authorScroll;
    public final TextView authorName;
    public final HtmlDispaly bodyHtml;
    /**
     * Null until the first tap, then reused so the next tap can tell whether a scroll is still
     * running.
     */
    ObjectAnimator scrollAnimator = null;

    public CommentViewHolder(View itemView) {
        super(itemView);
        overflowMenu = itemView.findViewById(R.id.overflow_menu);
        blockedOverlay = itemView.findViewById(R.id.blocked_overlay);
        labelStrip = (CustomLinearLayout) itemView.findViewById(R.id.labelStrip);
        background = itemView.findViewById(R.id.background);
        label = (TextView) itemView.findViewById(R.id.label);
        authorScroll = (HorizontalScrollView) itemView.findViewById(R.id.authorNameHorizontalScrollView);
        authorName = (TextView) itemView.findViewById(R.id.authorName);
        bodyHtml = (HtmlDispaly) itemView.findViewById(R.id.htmlDisplay_commentNode);

        setupAuthorClick(authorName);
    }


    /**
     * Estimates overflowing characters from the average character width. Example: text 400 px wide
     * with 20 characters gives 20 px each; in a 300 px scroll view, (400 − 300) / 20 = 5
     * characters, so the scroll lasts 1000 ms.
     */
    private int computeOverflowSteps(HorizontalScrollView scrollView, TextView rawText, String text) {
        Paint paint = rawText.getPaint();
        float textWidth = paint.measureText(text);
        float charSize = textWidth / text.length();
        // With empty text, both widths are 0 and the division is NaN, which the int cast turns
        // into 0; negative overflow is clamped to 0 below.
        int overFlowAmount = (int) ((textWidth - (float) scrollView.getMeasuredWidth()) / charSize);
        overFlowAmount = Math.max(0, overFlowAmount);
        return overFlowAmount;
    }

    /** 200 milliseconds per overflowing character */
    private void setupAuthorClick(TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HorizontalScrollView horizontalScrollView = authorScroll;
                // A tap during a scroll stops it where it is. Because ofInt gets a single target
                // value, the next scroll starts from the current scrollX.
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                } else {
                    scrollAnimator = ObjectAnimator
                            .ofInt(horizontalScrollView, "scrollX"
                                    , new int[]{authorScroll.getChildAt(0).getWidth()});
                    TextView txtViewChild = (TextView) horizontalScrollView.getChildAt(0);
                    String authorNameStr = txtViewChild.getText().toString();
                    scrollAnimator.setDuration(
                            computeOverflowSteps(horizontalScrollView, txtViewChild, authorNameStr) * 200);
                    scrollAnimator.setInterpolator(new LinearInterpolator());
                    scrollAnimator.start();
                }
            }
        });

    }

    /**
     * QaCommentAdapter calls this when the row is detached from the window, so a recycled view
     * does not keep a running animation.
     */
    public void clearItemAnimation() {
        itemView.clearAnimation();
    }
}
