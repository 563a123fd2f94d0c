/*
 * Loading page for an EmptyItem. It shows a mouse image spinning in place, two eye views swinging
 * around an offset pivot, and a text that cycles through zero to three dots. onCreateView builds
 * the animations and views and starts the dot chain on a Handler. onResume attaches the rotations,
 * onPause resets and detaches them, and onDestroyView ends the dot chain. The two run separately,
 * so a paused page stops spinning while its dots keep changing until the view is destroyed.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import o.o.joey.R;

import app.feed2.BasePresenter;
import app.model.ContentItem;
import app.model.EmptyItem;
import app.util5.BitmapLoader;
import app.util5.CrashLog;
import app.util5.DisplayUtils;

public class LoadingCardFragment extends BasePageFragment {
    Animation oneTurn;
    Animation twoTurnLeft;
    Animation twoTurnRight;

    View eyeLeftView;

    View eyeRightView;

    ImageView mouseView;

    TextView loadingText;

    public static BasePageFragment newInstance(int index) {
        LoadingCardFragment f = new LoadingCardFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
    Handler handler;
    Runnable dotsRunnable;

    int index;
    BasePresenter presenter;

    /**
     * Number of dots currently shown, cycling from 0 to 3.
     */
    int dotCount = 0;

    WeakReference<EmptyItem> pageItemRef = null;
    /**
     * Decides whether the dot runnable reposts itself. It is set in onCreateView and cleared in
     * onDestroyView.
     */
    boolean animating = true;

    private void stopAnimations() {
        oneTurn.reset();
        twoTurnLeft.reset();
        twoTurnRight.reset();

        mouseView.clearAnimation();
        eyeLeftView.clearAnimation();
        eyeRightView.clearAnimation();
    }

    /**
     * Needs setupViews to have run. onResume comes after onCreateView, so the views and animations
     * exist by then.
     */
    private void startAnimations() {
            mouseView.setAnimation(oneTurn);
            eyeLeftView.setAnimation(twoTurnLeft);
            eyeRightView.setAnimation(twoTurnRight);
    }

    @Override
    public ContentItem getPageItem() {
        if (pageItemRef != null) {
            return pageItemRef.get();
        }

        return null;
    }

    void advanceDots() {
        // Example: from dotCount 3 the next tick gives 0 and an empty text, then ".", "..", "..."
        // on the following ticks. The fourth dot is never shown because dotCount stays below 4.
        dotCount = (dotCount + 1) % 4;
        loadingText.setText("....".substring(0, dotCount));
        // The chain reposts itself every 1000 ms. onDestroyView clears animating and removes the
        // pending run, so it ends there.
        if (animating) {
            handler.postDelayed(dotsRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimations();
    }

    void setupViews(View v) {

        // One full turn around the view's centre every 4000 ms, repeated forever.
        oneTurn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        oneTurn.setRepeatCount(Animation.INFINITE);
        oneTurn.setDuration(4000);


        // Swings from -180 to 180 degrees around a pivot 1.3 widths to the right on the top edge,
        // one sweep per 4000 ms.
        twoTurnLeft = new RotateAnimation(-180, 180, Animation.RELATIVE_TO_SELF,
                1.3f, Animation.RELATIVE_TO_SELF, 0.0f);

        twoTurnLeft.setRepeatCount(Animation.INFINITE);
        twoTurnLeft.setDuration(4000);

        twoTurnRight = new RotateAnimation(-180, 180, Animation.RELATIVE_TO_SELF,
                1.3f, Animation.RELATIVE_TO_SELF, 0.0f);

        twoTurnRight.setRepeatCount(Animation.INFINITE);
        twoTurnRight.setDuration(4000);

        // One shared linear interpolator gives a constant angular speed instead of the default
        // easing.
        LinearInterpolator interpolator = new LinearInterpolator();
        oneTurn.setInterpolator(interpolator);
        twoTurnLeft.setInterpolator(interpolator);
        twoTurnRight.setInterpolator(interpolator);

        mouseView = v.findViewById(R.id.mouse);
        // 250 dp converted to pixels bounds the decoded bitmap in both dimensions.
        int px = DisplayUtils.dpToPx(250);
        Bitmap mouseBitmap = BitmapLoader.loadScaled(mouseView.getContext(), R.drawable.catloading_mouse, px, px);
        CrashLog.logKeyValue("IU " + LoadingCardFragment.class.getSimpleName(), "billi");
        mouseView.setImageBitmap(mouseBitmap);

        eyeLeftView = v.findViewById(R.id.eye_left);


        eyeRightView = v.findViewById(R.id.eye_right);
        eyeLeftView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        eyeRightView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        loadingText = v.findViewById(R.id.loadingTextView);
        // Bound to the looper of the thread running onCreateView, which is the main thread, so
        // advanceDots may update loadingText.
        handler = new Handler();

        dotsRunnable = new Runnable() {
            @Override
            public void run() {
                advanceDots();
            }
        };
        // The first tick is posted instead of called directly, so it runs after onCreateView
        // returns.
        handler.post(dotsRunnable);


        TextView pleaseWaitView = v.findViewById(R.id.pleaseWait);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/dancing-script.ttf");

        if (typeface != null) {
            pleaseWaitView.setTypeface(typeface, Typeface.BOLD);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        index = args.getInt("index", 0);
        presenter = resolvePresenter();
        ContentItem item = presenter.getItem(index);

        if (!(item instanceof EmptyItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }

        EmptyItem emptyItem = (EmptyItem) item;
        this.pageItemRef = new WeakReference<>(emptyItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that a view created again after onDestroyView restarts the dot chain.
        animating = true;
        Context c = container.getContext();
        View v = inflater.inflate(R.layout.fragment_loadingcard, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.animating = false;
        // Removes a tick that is already queued. Clearing animating alone would still let one
        // pending tick run against the old view.
        handler.removeCallbacks(dotsRunnable);
    }
}
