/*
 * Shows a drawer row with a switch, icon and title, all supplied by the SwitchOption of its
 * SwitchKind. bindViewHolder drops the old listener before setting the checked state, so restoring
 * the state never fires it, then attaches a fresh listener from createListener. The nsfw kind
 * reads the showNSFWPosts setting and builds a confirmation dialog whose two runnables write that
 * setting and reload the app.
 */
package app.subscription;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

import app.censor.CensorSettings;

import o.o.joey.ConfigViews.CTextView;
import o.o.joey.R;

import app.util5.CheckedChangeListener;
import app.core.DialogUtils2;

import reload.AppReloader;
import styling.ViewStyler;
import app.settings.AppSettings;

public class SwitchItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<SwitchItem.SwitchHolder> {

    /**
     * Each constant carries its own SwitchOption, so adding a kind means supplying a complete
     * option.
     */
    public enum SwitchKind {
        nsfw(new SwitchOption() {
            @Override
            public int getIconRes() {
                // The icon follows the stored setting at bind time, not the switch's live
                // position.
                return isEnabled() ? R.drawable.emoticon_devil: R.drawable.emoticon_happy;
            }

            @Override
            public String getTitle() {
                return DialogUtils2.getString(R.string.drawer_nsfw_toggle);
            }

            @Override
            public CompoundButton.OnCheckedChangeListener createListener(Context context) {
                final String nsfwContent = DialogUtils2.getString(R.string._18plus_desc);
                // The dialog cannot be cancelled and has continue and no-thanks buttons; it is
                // handed to CheckedChangeListener together with the two runnables below.
                com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(context)
                        .title(R.string._18plus_title)
                        .content(Html.fromHtml(nsfwContent))
                        .cancelable(false)
                        .positiveText(R.string.continue_button)
                        .neutralText(R.string.no_thank_you_button);
                return new CheckedChangeListener(builder, new Runnable() {
                    @Override
                    public void run() {
                        // The first runnable stores true and the second stores false; each then
                        // calls AppReloader's reload.
                        AppSettings.prefs.edit().putBoolean("showNSFWPosts", true).apply();
                        AppReloader.getInstance().reload();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.prefs.edit().putBoolean("showNSFWPosts", false).apply();
                        AppReloader.getInstance().reload();
                    }
                }, null, null);
            }

            @Override
            public boolean isEnabled() {
                return AppSettings.isShowNsfwPosts();
            }
        });
        SwitchOption option;

        SwitchKind(SwitchOption option)
        {
            this.option = option;
        }

        public SwitchOption getOption () {
            return option;
        }
    }

    /**
     * The four methods a switch row needs: current state, icon, title and a listener built with a
     * Context.
     */
    public static abstract class SwitchOption {
        public abstract int getIconRes();
        public abstract String getTitle();
        public abstract CompoundButton.OnCheckedChangeListener createListener(Context c);
        public abstract boolean isEnabled();
    }
    //members
    SwitchKind kind;


    public SwitchItem(SwitchKind kind)
    {
        setSelectable(false);
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality keeps two rows of the same kind distinct in the adapter.
        return this==o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.left_drawer_swith_item;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, SwitchHolder holder, int position, List<Object> payloads) {
        final Context context = holder.itemView.getContext();
        SwitchOption option = kind.getOption();
        // Clearing the listener first means setChecked only restores the view and never triggers
        // the confirmation flow.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(option.isEnabled());
        holder.icon.setImageResource(option.getIconRes());
        holder.label.setText(option.getTitle());
        // A new listener is created on every bind, using the bound view's context for its dialog.
        holder.toggle.setOnCheckedChangeListener(option.createListener(context));
    }

    @Override
    public SwitchHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
        SwitchHolder holder = new SwitchHolder(v,adapter, true);
        // Styling runs once per holder, not on every bind.
        ViewStyler.styleSwitch(holder.toggle, null);
        return holder;
    }



    public static class SwitchHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public MaterialSwitch toggle;
        public CTextView label;
        public ImageView icon;

        public SwitchHolder(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean selectableItem) {
            super(itemView, adapter, selectableItem);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            this.toggle = (MaterialSwitch)view.findViewById(R.id.left_drawer_item_switch);
            this.label = (CTextView)view.findViewById(R.id.left_drawer_item_textview);
            // When censoring is disabled the label is marked not to be censored; otherwise
            // CTextView keeps its default behaviour.
            if(CensorSettings.get().isCensorDisabled())
            {
                this.label.setDoNotCensor(true);
            }
            this.icon = (ImageView)view.findViewById(R.id.left_drawer_item_icon);
        }
    }


}
