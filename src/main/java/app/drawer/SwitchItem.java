/*
 * Renders a row with an icon, a title and a switch, whose state and behaviour come from the
 * SwitchOption held by a SwitchType constant. Each bind reads the option's current checked state,
 * icon and title and attaches a fresh listener from createListener. The single constant, nsfw,
 * links the switch to the showNSFWPosts preference through a confirmation dialog.
 */
package app.drawer;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.censor.ThresholdGate;
import app.peek.PeekManager;
import app.settings.AppSettings;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.CheckedChangeListener;

import java.util.List;

import o.o.joey.ConfigViews.CTextView;
import o.o.joey.R;

public class SwitchItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<SwitchItem.SwitchHolder>
{
    /**
     * Chooses the behaviour of this row. bindViewHolder reads it through getOption on each bind.
     */
    SwitchType option;

    public SwitchItem(SwitchType option)
    {
        setSelectable(false);
        this.option = option;
    }

    /**
     * Identity equality, so each row is a separate item even when two share a SwitchType.
     */
    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_swith_item;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, SwitchHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        SwitchOption option = this.option.getOption();
        // The old listener is cleared before setChecked, so restoring the saved state does not
        // fire the previous bind's listener and its dialog.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(option.isChecked());
        // Read after isChecked, so for nsfw the icon matches the same preference the switch shows.
        holder.icon.setImageResource(option.getIconRes());
        holder.title.setText(option.getTitle());
        // A new listener built with this holder's context is attached on every bind.
        holder.toggle.setOnCheckedChangeListener(option.createListener(context));
    }

    @Override
    public SwitchHolder createViewHolder(final View v, final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        SwitchHolder holder = new SwitchHolder(v, adapter, true);
        // Tinting happens once per holder at creation, not on each bind.
        ThemeTinter.tintSwitchWithColor(holder.toggle, null);
        return holder;
    }


    public static class SwitchHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public MaterialSwitch toggle;
        public CTextView title;
        public ImageView icon;

        public SwitchHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean longClickable) {
            super(v, adapter, longClickable);
            bindViews(v);

        }

        private void bindViews(View v) {
            toggle = (MaterialSwitch) v.findViewById(R.id.left_drawer_item_switch);
            title = (CTextView) v.findViewById(R.id.left_drawer_item_textview);
            // When ThresholdGate.refreshGate() returns true, the title is set not to be censored.
            if (ThresholdGate.getInstance().refreshGate())
            {
                title.setDoNotCensor(true);
            }
            icon = (ImageView) v.findViewById(R.id.left_drawer_item_icon);
        }
    }


    /**
     * Contract for a switch row: the current state, icon and title, plus a factory for the
     * listener that reacts to toggles.
     */
    public static abstract class SwitchOption
    {
        public abstract CompoundButton.OnCheckedChangeListener createListener(Context context );
        public abstract String getTitle();
        public abstract int getIconRes();
        public abstract boolean isChecked();
    }

    public enum SwitchType
    {
        /**
         * The listener wraps a dialog built with cancelable(false). The first runnable stores
         * showNSFWPosts as true and the second stores false; each then notifies PeekManager
         * listeners.
         */
        nsfw(new SwitchOption() {
            @Override
            public CompoundButton.OnCheckedChangeListener createListener(final Context context) {
                // A new dialog builder is made on each createListener call, so each bind gets its
                // own.
                final String message = AppUtils.getString2(R.string._18plus_desc);
                final com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context)
                        .title(R.string._18plus_title)
                        .content(Html.fromHtml(message))
                        .cancelable(false)
                        .positiveText(R.string.continue_button)
                        .neutralText(R.string.no_thank_you_button);

                return new CheckedChangeListener(builder, new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.prefs.edit().putBoolean("showNSFWPosts", true).apply();
                        PeekManager.getInstance().notifyListeners();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.prefs.edit().putBoolean("showNSFWPosts", false).apply();
                        PeekManager.getInstance().notifyListeners();
                    }
                }, null, null);
            }

            @Override
            public String getTitle() {
                return  AppUtils.getString2(R.string.drawer_nsfw_toggle);
            }

            @Override
            public int getIconRes() {
                // Re-reads the preference on every call, so the icon follows the last stored
                // value.
                return isChecked() ? R.drawable.emoticon_devil : R.drawable.emoticon_happy;
            }

            @Override
            public boolean isChecked() {
                return AppSettings.isShowNsfwPosts();
            }
        });

        /**
         * The option passed to the constant, returned unchanged by getOption.
         */
        SwitchOption option;
        private SwitchType(SwitchOption option)
        {
            this.option = option;
        }

        public SwitchOption getOption()
        {
            return option;
        }
    }
}
