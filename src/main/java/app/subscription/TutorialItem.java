/*
 * Shows a dismissible tutorial card in the drawer with a title, body text and one or two buttons.
 * Either button records tutorialKey as shown when it is non-null, posts the card's removal from
 * the adapter, then runs its own action. Blank title, content or negative text hides that view.
 * highlighted chooses the accent or the main text colour for the title.
 */
package app.subscription;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import theme.ThemeManager;

import app.ui3.ClickListener;

public class TutorialItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<TutorialItem.TutorialHolder> {

    String title;
    String content;
    String buttonText;
    String negativeText;

    Runnable onPositive;
    Runnable onNegative;


    /**
     * May be null; the buttons then record nothing in the tutorial preferences but still dismiss
     * the card.
     */
    String tutorialKey;
    boolean highlighted;

    /**
     * positiveText is stored as buttonText; either action may be null, and a button with a null
     * action only dismisses the card.
     */
    public TutorialItem(String tutorialKey, String title, String content, String positiveText,
                        Runnable positiveAction, boolean highlighted, String negativeText, Runnable negativeAction)
    {
        this.tutorialKey = tutorialKey;
        this.title = title;
        this.content = content;
        this.buttonText = positiveText;
        this.highlighted = highlighted;
        this.onPositive = positiveAction;

        this.negativeText = negativeText;
        this.onNegative = negativeAction;


    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so removing one card never removes another with the same text.
        return this==o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_tutorial_item;
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, final TutorialHolder holder, int position, List<Object> payloads) {
        // The listener is replaced on every bind, so it always refers to the currently bound
        // holder and adapter.
        holder.positiveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if(TutorialItem.this.tutorialKey!=null)
                {
                    TutorialMaster.getPrefs().markShown(TutorialItem.this.tutorialKey);
                }

                // Removal is posted, so it runs after this click returns and after onPositive;
                // holder.getFlexibleAdapterPosition() is read at that later point. Without a recycler view the card stays,
                // but the action still runs.
                View recyclerView = adapter.getRecyclerView();
                if(recyclerView!=null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeItem(holder.getFlexibleAdapterPosition());
                        }
                    });
                }
                //run positive
                if(onPositive!=null){
                    onPositive.run();
                }
            }
        });

        // The positive button is always shown, even when its text is blank.
        holder.positiveButton.setText(TutorialItem.this.buttonText);

        //apply title
        if(org.apache.commons.lang3.StringUtils.isBlank(TutorialItem.this.title))
        {
            holder.title.setVisibility(View.GONE);
        }
        else
        {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(TutorialItem.this.title);
            // The colour is set on both branches because recycled holders keep the last colour
            // they were given.
            if(highlighted){
                holder.title.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
            } else {
                holder.title.setTextColor(ThemeManager.getInstance().getTheme().getMainTextColor());
            }
        }

        //apply content
        if(org.apache.commons.lang3.StringUtils.isBlank(TutorialItem.this.content))
        {
            holder.content.setVisibility(View.GONE);
        }
        else
        {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(TutorialItem.this.content);
        }



        //apply negative / secondary option
        if(org.apache.commons.lang3.StringUtils.isBlank(TutorialItem.this.negativeText)){
            holder.negativeButton.setVisibility(View.GONE);
        }
        else
        {
            holder.negativeButton.setVisibility(View.VISIBLE);
            holder.negativeButton.setText(TutorialItem.this.negativeText);
            holder.negativeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {

                    //negative pressed
                    if (TutorialItem.this.tutorialKey != null) {
                        TutorialMaster.getPrefs().markShown(TutorialItem.this.tutorialKey);
                    }
                    View recyclerView = adapter.getRecyclerView();
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.removeItem(holder.getFlexibleAdapterPosition());
                            }
                        });
                    }

                    if (onNegative != null) {
                        onNegative.run();
                    }
                }
            });
        }
    }


    @Override
    public TutorialHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        // The holder is built without a selectable flag, unlike the drawer's other rows.
        return new TutorialHolder(v,adapter);
    }

    public String getContent() {
        return this.content;
    }


    public static class TutorialHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        //members
        TextView title;
        TextView content;
        Button positiveButton;
        Button negativeButton;

        public TutorialHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(itemView, adapter);
            bindViews(itemView);
        }
        /**
         * Looks up the two text views and both buttons once per holder; bindViewHolder only sets
         * their content and visibility.
         */
        private void bindViews(View itemView) {
            this.title = (TextView)itemView.findViewById(R.id.left_drawer_tutorial_item_title);
            this.content = (TextView)itemView.findViewById(R.id.left_drawer_tutorial_item_content);
            this.positiveButton = (Button)itemView.findViewById(R.id.left_drawer_tutorial_item_button);
            this.negativeButton = (Button)itemView.findViewById(R.id.left_drawer_tutorial_item_button_negative);
        }
    }
}
