/*
 * A labelled switch whose on/off value is read from and written back through a preference
 * presenter, chosen by an XML attribute. Construction inflates the layout, tints the switch and
 * progress bar, turns the contentFilter attribute into a key and presenter, then fills in the
 * label and subtext and wires the switch and reload button. While the view is attached, presenter
 * states are subscribed to and handed to a ViewStateConsumer, and setState shows the spinner, the
 * switch or the reload button. User toggles go to presenter.toggle, but state-driven switch
 * changes are kept from echoing back.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import o.o.joey.R;

import app.prefs2.PrefManager;
import app.prefs2.PrefPresenter;

import app.ui3.ClickListener;
import app.ui3.ViewStateConsumer;


import app.theme.ThemeTinter;

import app.util5.AppUtils;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.disposables.CompositeDisposable;

public class RemoteStateToggleView extends FrameLayout {

    public RemoteStateToggleView(Context context) {
        super(context);
        init(null);
    }

    public RemoteStateToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RemoteStateToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    TextView labelView;
    TextView subtextView;
    MaterialSwitch switchView;
    ProgressBar progressBar;
    View reloadButton;

    PrefManager.PrefKey contentFilter;
    PrefPresenter presenter;

    CompositeDisposable disposable;
    /**
     * Forwards user toggles to the presenter; setSwitch removes this listener around programmatic
     * changes so that only real user input reaches toggle.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (presenter != null) {
                presenter.toggle(b);
            }
        }
    };

    private void resetViews() {
        ThemeTinter.tintSwitchWithColor(switchView, null);
        ThemeTinter.tintProgressBar(progressBar);
    }

    /**
     * Order matters: findViews must fill the fields before resetViews and bindData use them, and
     * loadAttributes must run before bindData so contentFilter and presenter are set. With null
     * attrs (the code-only constructor) both stay null, so no label is set and switch and reload
     * clicks do nothing.
     */
    private void init(AttributeSet attrs) {
        addView(View.inflate(getContext(), R.layout.remote_state_toggle, null));
        findViews();
        resetViews();
        loadAttributes(attrs);
        bindData();
    }

    /**
     * Runs on attach; without a presenter nothing is subscribed. Each attach builds a new
     * CompositeDisposable, so re-attaching after a detach starts a fresh subscription, with work
     * on the primary scheduler and delivery on the secondary one.
     */
    private void subscribe() {
        if (presenter == null) {
            return;
        }
        disposable = new CompositeDisposable();
        disposable.add(presenter.getState()
                .subscribeOn(PrefManager.getInstance().getSettings().getPrimary())
                .observeOn(PrefManager.getInstance().getSettings().getSecondary())
                .subscribe(new ViewStateConsumer(this)));
    }

    /**
     * Disposing stops state delivery after detach; the field stays non-null but disposed until the
     * next subscribe replaces it.
     */
    private void unsubscribe() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // The TypedArray must be recycled after reading, which the finally block ensures even if
        // lookup throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.RemoteStateToggleView, 0, 0
        );

        try {
            // The -1 default, used when the attribute is absent, maps to a null key.
            int contentFilterValue = a.getInt(R.styleable.RemoteStateToggleView_contentFilter, -1);
            contentFilter = contentFilterFor(contentFilterValue);
            // A presenter is requested even when the attribute resolved to a null key.
            presenter = PrefManager.getInstance().createPresenter(contentFilter);
        } finally {
            a.recycle();
        }
    }

    /**
     * Maps an attribute value to a key by comparing it with integer resources. For example, -1
     * returns null at once, and a non-negative value matching neither resource also yields null.
     */
    private PrefManager.PrefKey contentFilterFor(int attrValue) {
        if (attrValue < 0) {
            return null;
        }
        PrefManager.PrefKey result = null;
        if (AppUtils.getIntegerResource(R.integer.remote_state_over_18) == attrValue) {
            result = PrefManager.PrefKey.over_18;
        } else if (AppUtils.getIntegerResource(R.integer.remote_state_search_include_over_18) == attrValue) {
            result = PrefManager.PrefKey.search_include_over_18;
        }
        return result;
    }

    private void findViews() {
        labelView = (TextView) findViewById(R.id.remote_state_toggle_label);
        subtextView = (TextView) findViewById(R.id.remote_state_toggle_subtext);
        switchView = (MaterialSwitch) findViewById(R.id.remote_state_toggle_switch);
        progressBar = (ProgressBar) findViewById(R.id.remote_state_toggle_progressbar);
        reloadButton = findViewById(R.id.remote_state_toggle_reload);
    }

    private void bindData() {
        if (contentFilter != null) {
            labelView.setText(contentFilter.getDisplayName());
            // isBlank treats null, empty and whitespace-only subtext alike and hides the subtext
            // line, so it takes no space.
            if (StringUtils.isBlank(contentFilter.getSubtext())) {
                subtextView.setVisibility(GONE);
            } else {
                subtextView.setVisibility(VISIBLE);
                subtextView.setText(contentFilter.getSubtext());
            }
        }
        switchView.setOnCheckedChangeListener(checkListener);

        reloadButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (presenter != null) {
                    presenter.reload();
                }
            }
        });
    }

    /**
     * Static entry point that lets code outside this class push a state into the private setState.
     */
    public static void applyState(RemoteStateToggleView view, PrefPresenter.State state) {
        view.setState(state);
    }

    /**
     * A null state is ignored and keeps the current visibility. Any state other than loading,
     * checked and unchecked falls to the default branch, which shows only the reload button.
     */
    private void setState(PrefPresenter.State state) {
        if (state == null) {
            return;
        }
        switch (state) {
            case loading:
                switchView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                reloadButton.setVisibility(GONE);
                break;
            case checked:
                switchView.setVisibility(VISIBLE);
                setSwitch(true);
                progressBar.setVisibility(GONE);
                reloadButton.setVisibility(GONE);
                break;
            case unchecked:
                switchView.setVisibility(VISIBLE);
                setSwitch(false);
                progressBar.setVisibility(GONE);
                reloadButton.setVisibility(GONE);
                break;
            default:
                switchView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                reloadButton.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Without detaching the listener, setChecked would call presenter.toggle and write back the
     * value that was just read.
     */
    private void setSwitch(boolean checked) {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(checkListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing here and disposing in onDetachedFromWindow ties state updates to the time
        // the view is in a window.
        subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribe();
        super.onDetachedFromWindow();
    }
}
