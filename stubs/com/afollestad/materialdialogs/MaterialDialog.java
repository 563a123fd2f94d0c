// Stands in for material-dialogs 0.9 (com.afollestad.materialdialogs): a dialog whose views are made in code.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.internal.MDAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MaterialDialog extends Dialog {

    protected final Builder builder;
    private final TextView titleView;
    private final TextView contentView;
    private final LinearLayout listView;
    private final List<CompoundButton> choiceViews = new ArrayList<>();
    private RecyclerView recyclerView;
    private EditText inputEditText;
    private TextView inputCounter;
    private ProgressBar progressBar;
    private CheckBox checkBoxPrompt;
    private final Map<DialogAction, Button> actionButtons = new EnumMap<>(DialogAction.class);
    private int selectedIndex;
    private final List<Integer> selectedIndices = new ArrayList<>();

    /**
     * Every view is built in code into one vertical LinearLayout: the title, a scrolled body, any
     * adapter list or custom view, and a button bar. Material-dialogs instead inflates its own
     * layout resources.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        int pad = dp(24);

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(0, pad, 0, dp(8));
        if (builder.backgroundColor != 0) {
            view.setBackgroundColor(builder.backgroundColor);
        }

        titleView = new TextView(context);
        titleView.setPadding(pad, 0, pad, dp(16));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        if (builder.titleColor != 0) {
            titleView.setTextColor(builder.titleColor);
        }
        titleView.setText(builder.title);
        titleView.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        view.addView(titleView);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);

        contentView = new TextView(context);
        contentView.setPadding(pad, 0, pad, dp(8));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(builder.contentGravity.getGravityInt());
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        if (builder.contentColor != 0) {
            contentView.setTextColor(builder.contentColor);
        }
        if (builder.linkColor != null) {
            contentView.setLinkTextColor(builder.linkColor);
        }
        contentView.setText(builder.content);
        contentView.setVisibility(builder.content == null ? View.GONE : View.VISIBLE);
        body.addView(contentView);

        if (builder.showProgress) {
            progressBar = builder.indeterminateProgress
                    ? new ProgressBar(context)
                    : new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminateProgress);
            progressBar.setMax(builder.progressMax);
            if (builder.widgetColor != 0) {
                progressBar.setProgressTintList(ColorStateList.valueOf(builder.widgetColor));
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(builder.widgetColor));
            }
            progressBar.setPadding(pad, dp(8), pad, dp(8));
            body.addView(progressBar);
        }

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        body.addView(listView);
        selectedIndex = builder.selectedIndex;
        if (builder.selectedIndices != null) {
            selectedIndices.addAll(Arrays.asList(builder.selectedIndices));
        }
        fillItems();

        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputEditText.setInputType(builder.inputType);
            }
            if (builder.widgetColor != 0) {
                inputEditText.setBackgroundTintList(ColorStateList.valueOf(builder.widgetColor));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad, 0, pad, 0);
            body.addView(inputEditText, lp);
            if (builder.inputMaxLength > 0) {
                inputCounter = new TextView(context);
                inputCounter.setPadding(pad, 0, pad, 0);
                inputCounter.setGravity(Gravity.END);
                body.addView(inputCounter);
            }
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    invalidateInputButton();
                    if (MaterialDialog.this.builder.alwaysCallInputCallback) {
                        MaterialDialog.this.builder.inputCallback.onInput(MaterialDialog.this, s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (builder.checkBoxPrompt != null) {
            checkBoxPrompt = new CheckBox(context);
            checkBoxPrompt.setText(builder.checkBoxPrompt);
            checkBoxPrompt.setChecked(builder.checkBoxPromptInitiallyChecked);
            checkBoxPrompt.setOnCheckedChangeListener(builder.checkBoxPromptListener);
            checkBoxPrompt.setPadding(0, 0, pad, 0);
            body.addView(checkBoxPrompt);
        }
        boolean bodyEmpty = builder.content == null && listView.getChildCount() == 0 && progressBar == null
                && inputEditText == null && checkBoxPrompt == null;
        scroll.setVisibility(bodyEmpty ? View.GONE : View.VISIBLE);
        view.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (builder.adapter != null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(builder.layoutManager != null
                    ? builder.layoutManager : new LinearLayoutManager(context));
            recyclerView.setAdapter(builder.adapter);
            if (builder.adapter instanceof MDAdapter) {
                ((MDAdapter) builder.adapter).setDialog(this);
            }
            view.addView(recyclerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            View custom = builder.customView;
            if (builder.wrapCustomViewInScroll) {
                ScrollView customScroll = new ScrollView(context);
                customScroll.addView(custom);
                custom = customScroll;
            }
            view.addView(custom, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttonBar.setPadding(dp(8), dp(8), dp(8), 0);
        addActionButton(buttonBar, DialogAction.NEUTRAL, builder.neutralText, builder.neutralColor);
        View spacer = new View(context);
        buttonBar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));
        addActionButton(buttonBar, DialogAction.NEGATIVE, builder.negativeText, builder.negativeColor);
        addActionButton(buttonBar, DialogAction.POSITIVE, builder.positiveText, builder.positiveColor);
        view.addView(buttonBar);

        setContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        invalidateInputButton();
    }

    private int dp(int value) {
        return Math.round(value * builder.context.getResources().getDisplayMetrics().density);
    }

    private void addActionButton(LinearLayout bar, final DialogAction which, CharSequence text,
                                 ColorStateList color) {
        Button button = new Button(builder.context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setAllCaps(true);
        if (color != null) {
            button.setTextColor(color);
        } else if (builder.widgetColor != 0) {
            button.setTextColor(builder.widgetColor);
        }
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(which);
            }
        });
        bar.addView(button);
        actionButtons.put(which, button);
    }

    private void fillItems() {
        listView.removeAllViews();
        choiceViews.clear();
        if (builder.items == null) {
            return;
        }
        for (int i = 0; i < builder.items.size(); i++) {
            final int index = i;
            final TextView item;
            if (builder.singleChoiceCallback != null) {
                item = new RadioButton(builder.context);
                ((RadioButton) item).setChecked(index == selectedIndex);
                choiceViews.add((CompoundButton) item);
            } else if (builder.multiChoiceCallback != null) {
                item = new CheckBox(builder.context);
                ((CheckBox) item).setChecked(selectedIndices.contains(index));
                choiceViews.add((CompoundButton) item);
            } else {
                item = new TextView(builder.context);
                item.setPadding(0, dp(12), 0, dp(12));
            }
            item.setText(builder.items.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (builder.contentColor != 0) {
                item.setTextColor(builder.contentColor);
            }
            if (builder.widgetColor != 0 && item instanceof CompoundButton) {
                ((CompoundButton) item).setButtonTintList(ColorStateList.valueOf(builder.widgetColor));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(24), 0, dp(24), 0);
            listView.addView(item, lp);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, index);
                }
            });
        }
    }

    private void onItemClick(View itemView, int index) {
        CharSequence text = builder.items.get(index);
        if (builder.singleChoiceCallback != null) {
            int old = selectedIndex;
            selectedIndex = index;
            boolean allow = true;
            boolean dismissNow = builder.autoDismiss && builder.positiveText == null;
            if (dismissNow) {
                allow = builder.singleChoiceCallback.onSelection(this, itemView, index, text);
            }
            if (!allow) {
                selectedIndex = old;
            }
            for (int i = 0; i < choiceViews.size(); i++) {
                choiceViews.get(i).setChecked(i == selectedIndex);
            }
            if (allow && dismissNow) {
                dismiss();
            }
        } else if (builder.multiChoiceCallback != null) {
            boolean checked = !selectedIndices.contains(index);
            if (checked) {
                selectedIndices.add(index);
            } else {
                selectedIndices.remove(Integer.valueOf(index));
            }
            if (builder.alwaysCallMultiChoiceCallback && !sendMultiChoice()) {
                if (checked) {
                    selectedIndices.remove(Integer.valueOf(index));
                } else {
                    selectedIndices.add(index);
                }
            }
            ((CompoundButton) itemView).setChecked(selectedIndices.contains(index));
        } else {
            if (builder.autoDismiss) {
                dismiss();
            }
            if (builder.listCallback != null) {
                builder.listCallback.onSelection(this, itemView, index, text);
            }
        }
    }

    private boolean sendMultiChoice() {
        Collections.sort(selectedIndices);
        List<CharSequence> texts = new ArrayList<>();
        for (Integer i : selectedIndices) {
            texts.add(builder.items.get(i));
        }
        return builder.multiChoiceCallback.onSelection(this, getSelectedIndices(),
                texts.toArray(new CharSequence[0]));
    }

    private void onActionClick(DialogAction which) {
        switch (which) {
            case POSITIVE:
                if (builder.onPositiveCallback != null) {
                    builder.onPositiveCallback.onClick(this, which);
                }
                if (builder.singleChoiceCallback != null && builder.positiveText != null
                        && selectedIndex >= 0) {
                    builder.singleChoiceCallback.onSelection(this, null, selectedIndex,
                            builder.items.get(selectedIndex));
                }
                if (builder.multiChoiceCallback != null && !builder.alwaysCallMultiChoiceCallback) {
                    sendMultiChoice();
                }
                if (builder.inputCallback != null && inputEditText != null
                        && !builder.alwaysCallInputCallback) {
                    builder.inputCallback.onInput(this, inputEditText.getText());
                }
                break;
            case NEGATIVE:
                if (builder.onNegativeCallback != null) {
                    builder.onNegativeCallback.onClick(this, which);
                }
                break;
            default:
                if (builder.onNeutralCallback != null) {
                    builder.onNeutralCallback.onClick(this, which);
                }
                break;
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private void invalidateInputButton() {
        if (inputEditText == null) {
            return;
        }
        int length = inputEditText.getText().length();
        boolean ok = (builder.inputAllowEmpty || length > 0)
                && (builder.inputMaxLength <= 0 || length <= builder.inputMaxLength);
        getActionButton(DialogAction.POSITIVE).setEnabled(ok);
        if (inputCounter != null) {
            inputCounter.setText(length + "/" + builder.inputMaxLength);
            if (length > builder.inputMaxLength) {
                inputCounter.setTextColor(builder.inputRangeErrorColor);
            } else {
                inputCounter.setTextColor(contentView.getCurrentTextColor());
            }
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public final View getCustomView() {
        return builder.customView;
    }

    public final EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * Non-null only when `adapter()` was used; plain items here are rows in a LinearLayout. In
     * material-dialogs a dialog showing `items()` has a RecyclerView as well.
     */
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final Button getActionButton(DialogAction which) {
        return actionButtons.get(which);
    }

    public final void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
    }

    public final boolean isPromptCheckBoxChecked() {
        return checkBoxPrompt != null && checkBoxPrompt.isChecked();
    }

    public int getSelectedIndex() {
        return builder.singleChoiceCallback != null ? selectedIndex : -1;
    }

    public Integer[] getSelectedIndices() {
        if (builder.multiChoiceCallback == null) {
            return null;
        }
        Collections.sort(selectedIndices);
        return selectedIndices.toArray(new Integer[0]);
    }

    public void setSelectedIndices(Integer[] indices) {
        selectedIndices.clear();
        selectedIndices.addAll(Arrays.asList(indices));
        for (int i = 0; i < choiceViews.size(); i++) {
            choiceViews.get(i).setChecked(selectedIndices.contains(i));
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        /**
         * Returns true to let the choice be checked.
         */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        /**
         * Returns true to let the choices change.
         */
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {

        protected final Context context;
        protected CharSequence title;
        protected int titleColor;
        protected CharSequence content;
        protected GravityEnum contentGravity = GravityEnum.START;
        protected int contentColor;
        protected ColorStateList linkColor;
        protected int backgroundColor;
        protected int widgetColor;
        protected List<CharSequence> items;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected ListCallbackMultiChoice multiChoiceCallback;
        protected int selectedIndex = -1;
        protected Integer[] selectedIndices;
        protected boolean alwaysCallMultiChoiceCallback;
        protected RecyclerView.Adapter<?> adapter;
        protected RecyclerView.LayoutManager layoutManager;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected ColorStateList positiveColor;
        protected ColorStateList negativeColor;
        protected ColorStateList neutralColor;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected boolean showProgress;
        protected int progressMax;
        protected boolean indeterminateProgress;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected InputCallback inputCallback;
        protected boolean inputAllowEmpty = true;
        protected int inputType = -1;
        protected int inputMaxLength = -1;
        protected int inputRangeErrorColor;
        protected boolean alwaysCallInputCallback;
        protected CharSequence checkBoxPrompt;
        protected boolean checkBoxPromptInitiallyChecked;
        protected CompoundButton.OnCheckedChangeListener checkBoxPromptListener;
        protected boolean cancelable = true;
        protected boolean autoDismiss = true;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnCancelListener cancelListener;

        /**
         * No defaults are read from the theme, so colours stay 0 and the views keep platform
         * defaults. Material-dialogs resolves its default colours, such as the widget colour, from
         * the context's theme attributes.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(int contentRes, boolean html) {
            String text = context.getString(contentRes);
            return content(html ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder linkColor(int color) {
            this.linkColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder widgetColor(int color) {
            this.widgetColor = color;
            return this;
        }

        public Builder items(Collection<?> items) {
            List<CharSequence> list = new ArrayList<>();
            for (Object item : items) {
                list.add(String.valueOf(item));
            }
            this.items = list;
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(CharSequence... items) {
            this.items = new ArrayList<>(Arrays.asList(items));
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        public Builder alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoiceCallback = true;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            return neutralText(context.getText(neutralRes));
        }

        public Builder neutralText(CharSequence message) {
            this.neutralText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder neutralColor(int color) {
            this.neutralColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(android.view.LayoutInflater.from(context).inflate(layoutRes, null),
                    wrapInScrollView);
        }

        /**
         * No checks are made here. Material-dialogs throws IllegalStateException when
         * `customView()` meets content or items already set, and when `content()` or `items()`
         * follow a custom view.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.indeterminateProgress = indeterminate;
            this.showProgress = true;
            this.progressMax = max;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder inputRange(int minLength, int maxLength, int errorColor) {
            // Only whether the minimum is above zero is kept. With a minimum of 3, one typed
            // character already enables the positive button here, while material-dialogs holds the
            // input to the minimum length.
            this.inputAllowEmpty = minLength <= 0;
            this.inputMaxLength = maxLength;
            this.inputRangeErrorColor = errorColor;
            return this;
        }

        public Builder alwaysCallInputCallback() {
            this.alwaysCallInputCallback = true;
            return this;
        }

        public Builder checkBoxPrompt(CharSequence prompt, boolean initiallyChecked,
                                      CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxPrompt = prompt;
            this.checkBoxPromptInitiallyChecked = initiallyChecked;
            this.checkBoxPromptListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
