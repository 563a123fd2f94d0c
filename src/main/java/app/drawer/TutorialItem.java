/*
 * Shows a tutorial card with an optional title, optional content, a positive button and an
 * optional negative button. Either button marks tutorialKey as shown in TutorialMaster prefs,
 * posts removal of the card from the adapter, and runs its action. bindViewHolder sets text,
 * colour and visibility on every bind, since holders are reused.
 */
package app.drawer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui3.ClickListener;

import java.util.List;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import theme.ThemeManager;

import org.apache.commons.lang3.StringUtils;

public class TutorialItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<TutorialItem.TutorialHolder> {
    /**
     * All state comes from the constructor and is never changed in this class.
     */
    String titleText;
    String contentText;
    String tutorialKey;
    /**
     * Chooses between the theme's highlight colour and main text colour for the title.
     */
    boolean titleHighlighted;
    Runnable positiveAction;
    Runnable negativeAction;

    String buttonText;
    String negativeText;

    /**
     * A blank title, content or negative text hides the matching view at bind time.
     * A null key means nothing is marked shown.
     */
    public TutorialItem(String key, String title, String content, String buttonText, Runnable positiveAction, boolean highLight, String negativeTitle, Runnable negativeAction)
    {
        this.tutorialKey = key;
        this.titleText = title;
        this.contentText = content;
        this.buttonText = buttonText;
        this.positiveAction = positiveAction;
        this.titleHighlighted = highLight;
        this.negativeText = negativeTitle;
        this.negativeAction = negativeAction;
    }

    /**
     * Identity equality, so two cards with equal text are still separate items.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_tutorial_item;
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final TutorialHolder holder, int position, List<Object> payloads) {

        // On click: mark the key shown, post removeItem, then run the action at once. The action
        // therefore runs before the posted removeItem.
        holder.positiveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The key is marked first, so it is recorded even when no RecyclerView exists and
                // no removal is posted.
                if (tutorialKey != null)
                {
                    TutorialMaster.getPrefs().markShown(tutorialKey);

                }

                // With no RecyclerView the card stays in place, but the action still runs.
                if (adapter.getRecyclerView() != null)
                {
                    adapter.getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            // holder.getFlexibleAdapterPosition() is read when the posted runnable runs, not at click time.
                            adapter.removeItem(holder.getFlexibleAdapterPosition());
                        }
                    });
                }

                // A null action just dismisses the card.
                if (positiveAction != null)
                {
                    positiveAction.run();
                }
            }
        });

        holder.positiveButton.setText(buttonText);

        // Blank covers null, empty and whitespace-only text. For example, a title of "  " hides
        // the view.
        if (StringUtils.isBlank(titleText))
        {
            holder.titleView.setVisibility(View.GONE);
        }
        else
        {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(titleText);

            // The colour is set on each bind, so a recycled view never keeps the previous card's
            // colour.
            if (titleHighlighted)
            {
                holder.titleView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getHighlightColor().intValue());
            }
            else
            {
                holder.titleView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getMainTextColor().intValue());
            }
        }

        // Same blank rule as the title: null, empty or whitespace-only content hides the view.
        if (StringUtils.isBlank(contentText))
        {
            holder.contentView.setVisibility(View.GONE);
        }
        else
        {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(contentText);
        }

        // The negative listener is installed only when the button is visible. Clicking it marks
        // the key shown and posts removeItem just like the positive button.
        if (StringUtils.isBlank(negativeText))
        {
            holder.negativeButton.setVisibility(View.GONE);
        }
        else
        {
            holder.negativeButton.setVisibility(View.VISIBLE);
            holder.negativeButton.setText(negativeText);
            holder.negativeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Mirrors the positive button: marking happens before the posted removal and
                    // before the action.
                    if (tutorialKey != null)
                    {
                        TutorialMaster.getPrefs().markShown(tutorialKey);
                    }


                    if (adapter.getRecyclerView() != null)
                    {
                        adapter.getRecyclerView().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.removeItem(holder.getFlexibleAdapterPosition());
                            }
                        });
                    }

                    // A null negative action just dismisses the card.
                    if (negativeAction != null)
                    {
                        negativeAction.run();
                    }


                }
            });
        }
    }

    /**
     * Uses the two-argument holder constructor, unlike the other rows here.
     */
    @Override
    public TutorialHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        return new TutorialHolder(v, adapter);
    }

    /**
     * Returns the raw content text as given, even when it is blank and the view is hidden.
     */
    public String getContent() {
        return contentText;
    }

    /**
     * Holds the card's title, content and two buttons, found once in bindViews.
     */
    public static class TutorialHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        TextView titleView;
        TextView contentView;

        Button positiveButton;
        Button negativeButton;

        public TutorialHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(v, adapter);
            bindViews(v);
        }

        private void bindViews(View v) {
            titleView = (TextView) v.findViewById(R.id.left_drawer_tutorial_item_title);
            contentView = (TextView) v.findViewById(R.id.left_drawer_tutorial_item_content);
            positiveButton = (Button) v.findViewById(R.id.left_drawer_tutorial_item_button);
            negativeButton = (Button) v.findViewById(R.id.left_drawer_tutorial_item_button_negative);


        }
    }
}
