/*
 * Static helpers over Android view trees. Recursive walks set backgrounds, tints, click and
 * long-click behaviour, enabled state and fitsSystemWindows. Searches find views by type, tag or
 * ancestor, and other methods check position and visibility. Most walks go depth first through
 * ViewGroup children and return quietly on a null root. Two static Rect fields are reused as
 * scratch space by isPointInView and isViewOnScreen, so those calls share mutable state.
 * Reflection into platform internals catches its failures and gives an empty result or does
 * nothing.
 */
package app.util5;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.VisibleFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui3.ClickListener;
import o.o.joey.Activities.BaseActivity;
import theme.ThemeCache;
import org.apache.commons.lang3.StringUtils;

public final class ViewUtils {

    /**
     * Scratch rect for isViewOnScreen, reused on each call instead of allocated.
     */
    private static Rect visibleRect = new Rect();
    /**
     * Scratch rect for isPointInView, overwritten on each call.
     */
    private static Rect tempRect = new Rect();

    /**
     * themeResId is used as the colour value for every background this method sets.
     */
    public static void applyPopupBackground(ViewGroup v, int themeResId, int borderColor) {
        if (v == null) return;
        // Below API 23 the root gets the colour and every descendant turns transparent. From 23
        // on, the root keeps its own background.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            v.setBackgroundColor(themeResId);
        }
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child != null) {
                // From API 23, a child gets the rounded, stroked drawable only if it is a
                // ViewGroup whose toString contains PopupBackgroundView. Any other child turns
                // transparent.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || !StringUtils.contains(child.toString(), "PopupBackgroundView") || !(child instanceof ViewGroup)) {
                    child.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    GradientDrawable dr = new GradientDrawable();
                    dr.setShape(GradientDrawable.RECTANGLE);
                    int px = DisplayUtils.dpToPx(8);
                    // The eight values are x and y radii for four corners, all 8 dp.
                    dr.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
                    dr.setColor(themeResId);
                    dr.setStroke( DisplayUtils.dpToPx(1), borderColor);
                    child.setBackground(dr);
                }
            }
            // Recursion runs after this child's background is set, so popup backgrounds nested at
            // any depth are styled too.
            if (child instanceof ViewGroup) {
                applyPopupBackground((ViewGroup)child, themeResId, borderColor );
            }
        }
    }

    public static void tintImages(ViewGroup v, int color) {
        if (v == null) return;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child != null) {
                if (child instanceof ImageView) {
                    ((ImageView)child).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
            if (child instanceof ViewGroup) {
                tintImages((ViewGroup)child, color);
            }
        }
    }

    public static void setClickListenerRecursive(final ViewGroup v, ClickListener clickListener) {
        if (v == null) return;
        // The root and every descendant, groups included, get the same listener. A non-null
        // listener also marks each view clickable.
        v.setOnClickListener(clickListener);
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = v.getChildAt(i);
            if (child != null) {
                if (child instanceof ViewGroup) {
                    setClickListenerRecursive((ViewGroup) child, clickListener);
                }
                child.setOnClickListener(clickListener);
            }
        }
    }

    public static void setVisible(View v, boolean visible) {
        if (v == null) {
            return;
        }
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            // GONE also gives up the view's layout space, unlike INVISIBLE.
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Reads a private mViews field by reflection and accepts it either as a List or as a View
     * array. Any other value gives an empty list. A List is returned as the field's own object,
     * and an array is wrapped by Arrays.asList, which is fixed-size and backed by the array.
     */
    private static List<View> getViewsFromManager(Class classType, Object object)
            throws Exception {
        final Field mViews = classType.getDeclaredField("mViews");
        mViews.setAccessible(true);
        Object obj = mViews.get(object);
        if (obj instanceof List) {
            return (List<View>) mViews.get(object);
        } else if (obj instanceof View[]) {
            return Arrays.asList((View[]) mViews.get(object));
        }
        return new ArrayList<>();
    }

    /**
     * Restores full opacity and an identity transform. It also clears the interpolator and start
     * delay of the view's ViewPropertyAnimator, so the next animation starts from defaults.
     */
    public static void resetViewAnimation(View v) {
        ViewCompat.setAlpha(v, 1f);
        ViewCompat.setScaleY(v, 1f);
        ViewCompat.setScaleX(v, 1f);
        ViewCompat.setTranslationY(v, 0f);
        ViewCompat.setTranslationX(v, 0f);
        ViewCompat.setRotation(v, 0f);
        ViewCompat.setRotationY(v, 0f);
        ViewCompat.setRotationX(v, 0f);
        // Integer division: a 101 px tall view gets pivot 50. The measured size is 0 before the
        // first measure pass.
        ViewCompat.setPivotY(v, v.getMeasuredHeight()/2);
        ViewCompat.setPivotX( v, v.getMeasuredWidth() / 2);
        ViewCompat.animate(v).setInterpolator(null).setStartDelay(0);
    }

    public static void makeActivityTranslucent(Activity activity) {
        convertActivityToTranslucent( activity );
    }

    /**
     * Calls hidden Activity methods by reflection. It fetches the current ActivityOptions, finds
     * the nested listener class by name, then invokes convertToTranslucent with a null listener.
     * Any failure, including a missing method, is ignored.
     */
    private static void convertActivityToTranslucent(Activity activity) {
        try {
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // If several nested classes match, the last one found is used.
            for (Class clazz : classes) {
                if(clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
        }
    }

    /**
     * Changes only descendants; the root group's own long-click setting is left alone.
     */
    public static void disableLongClick(ViewGroup vg) {
        if (vg == null) return;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child != null) {
                if (child instanceof ViewGroup) {
                    disableLongClick((ViewGroup)child);
                }
                child.setLongClickable( false );
            }
        }
    }

    /**
     * Unlike disableLongClick, this includes the root view itself.
     */
    public static void setEnabledRecursive(View v, boolean enabled){
        if (v == null) return;
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child != null) {
                    setEnabledRecursive(child, enabled);
                }
            }
        }
    }

    /**
     * Works pre-order and includes the root. A group that matches cls is added and then searched,
     * so nested matches all appear, each parent before its children.
     */
    public static List<View> findChildrenOfType(ViewGroup vg, Class<?> cls){
        List<View> result = new ArrayList<>();
        if (vg == null) return result;
        // check if current viewgroup is instance of required class
        if (cls.isInstance(vg)) {
            result.add(vg);
        }

        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                List<View> list = findChildrenOfType((ViewGroup) child, cls);
                if (list != null) result.addAll(list);
            } else {
                if (cls.isInstance(child)) {
                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Searches descendants only, depth first, and the first match in child order wins. A group
     * whose tag matches is returned without searching inside it. A null tag never matches.
     */
    public static View findViewByTag(ViewGroup vg, String tag) {
        if (vg == null) return null;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child != null) {
                Object tagVal = child.getTag();
                if( tagVal != null && tagVal.equals( tag ) ) {
                    return child;
                } else if( child instanceof ViewGroup ) {
                    View res = findViewByTag((ViewGroup) child, tag);
                    if (res != null) {
                        return res;
                    }
                }
            }
        }
        return null;
    }

    public static String getViewIdName(View v) {
        if(v.getId() == View.NO_ID) {
            return "no-id";
        } else {
            // getResourceName throws Resources.NotFoundException for an id that has no resource
            // entry, such as one made by View.generateViewId.
            return v.getResources().getResourceName( v.getId() );
        }
    }

    /**
     * Starts at the parent, so the view itself never matches. A matching parent that is not a View
     * is skipped and the climb goes on.
     */
    public static View findAncestorOfType(View view, Class<?> cls) {
        if (view == null || cls == null) return null;
        // Start with the parent of the given view.
        ViewParent parent = view.getParent();
        // Traverse up the view hierarchy until cls
        // matches the type of parent.
        while (parent != null) {
            if (cls.isInstance(parent)) {
                if (parent instanceof View) {
                    return (View) parent;
                }
            }
            parent = parent.getParent();
        }

        return null;
    }

    /**
     * Sums getLeft up the parent chain until the parent is relativeTo2 or the root view. A view at
     * left 10 inside a group at left 30, whose parent is relativeTo2, gives 40. If relativeTo2 is
     * not an ancestor, the sum runs up to the root view.
     */
    public static int getLeftOffset(View relativeTo1, View relativeTo2) {
        if(relativeTo1.getParent() == relativeTo2 || relativeTo1.getParent() == relativeTo1.getRootView()) {
            return relativeTo1.getLeft();
        } else {
            return relativeTo1.getLeft() + getLeftOffset((View) relativeTo1.getParent(), relativeTo2);
        }
    }

    /**
     * The same climb as getLeftOffset, summing getTop.
     */
    public static int getTopOffset(View relativeTo1, View relativeTo2) {
        if(relativeTo1.getParent() == relativeTo2 || relativeTo1.getParent() == relativeTo1.getRootView()) {
            return relativeTo1.getTop();
        } else {
            return relativeTo1.getTop() + getTopOffset((View) relativeTo1.getParent(), relativeTo2);
        }
    }

    /**
     * Excludes v by identity. A view without a ViewGroup parent yields an empty list.
     */
    public static List<View> getSiblings(View v) {
        List<View> result = new ArrayList<>();
        if (v == null) return result;
        ViewParent p = v.getParent();
        if (p != null && p instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) p;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null && child != v) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    public static TextView getSnackbarMessageView(Snackbar snackbar) {
        if(snackbar == null) {
            return null;
        }
        if(!(snackbar.getView() instanceof ViewGroup)) {
            return null;
        }
        // Takes the first SnackbarContentLayout found depth first under the snackbar's view. A
        // null at any step gives null.
        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) findChildOfType((ViewGroup) snackbar.getView(), SnackbarContentLayout.class);
        if(snackbarContentLayout == null) {
            return null;
        }
        return snackbarContentLayout.getMessageView();
    }

    /**
     * Returns the view alone when it is itself a TextView. Otherwise it collects TextViews among
     * descendants, depth first in child order.
     */
    public static List<TextView> findTextViews(View v) {
        List<TextView> result = new ArrayList<>();
        if (v == null) {
            return result;
        }
        if (v instanceof TextView || v instanceof AppCompatTextView ) {
            result.add((TextView) v);
            return result;
        }
        else if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView || child instanceof AppCompatTextView) {
                    result.add((TextView) child);
                } else if (child instanceof ViewGroup) {
                    List<TextView> list = findTextViews((ViewGroup) child);
                    if (list != null) {
                        result.addAll(list);
                    }
                }
            }
            return result;
        }
        return result;
    }

    /**
     * The same pre-order walk as findChildrenOfType, but it stops at the first match and checks
     * the root first.
     */
    public static View findChildOfType(ViewGroup vg, Class<?> cls){
        if(vg == null) return null;

        // check if current viewgroup is instance of required class
        if (cls.isInstance(vg)) {
            return vg;
        }

        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                View list = findChildOfType((ViewGroup) child, cls);
                if (list != null){
                    return list;
                }
            }
            else {
                if (cls.isInstance(child)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Unlike findViewByTag, this collects every match and also searches inside matching groups. A
     * group's descendants are added before the group itself, and the root is not checked. root
     * must not be null.
     */
    public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        final ArrayList<View> views = new ArrayList<View>();
        final  int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child != null) {
                if (child instanceof ViewGroup) {
                    views.addAll(findViewsByTag((ViewGroup) child, tag));
                }
                Object tagVal = child.getTag();
                if( tagVal != null && tagVal.equals( tag ) ) {
                    views.add(child);
                }
            }
        }
        return views;
    }

    /**
     * Gets the WindowManagerGlobal singleton by reflection and reads its mViews through
     * getViewsFromManager. On any exception it prints the stack trace and returns an empty list.
     */
    public static List<View> getWindowManagerViews() {
        try {
            Class wmgCls = Class.forName("android.view.WindowManagerGlobal");
            Method methodInstance = wmgCls.getMethod("getInstance");
            Object resultInstance = methodInstance.invoke(null);
            return getViewsFromManager(wmgCls, resultInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * A visible view is hidden, then made visible again when the posted Runnable runs, which
     * forces a redraw. A view that is not visible is only invalidated.
     */
    public static void blinkView(final View view) {
        if(view == null) {
            return;
        }
        view.invalidate();

        if(view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            view.post( new Runnable() {
                @Override
                public void run() {
                    view.setVisibility( View.VISIBLE );
                }
            });
        }
    }

    /**
     * Climbs from child until it reaches parent, so a view counts as its own descendant. The climb
     * stops at the first ancestor that is not a ViewGroup.
     */
    private static boolean isDescendant(View parent, View child) {
        if (parent == null || child == null) {
            return false;
        }
        if (child == parent) {
            return true;
        }
        ViewParent p = child.getParent();
        if (p instanceof ViewGroup) {
            return isDescendant(parent, (View) p);
        }
        return false;
    }

    public static boolean hasAncestorOfType(View v, Class<?> type) {
        if (v == null || type == null) return false;
        ViewParent p = v.getParent();
        while (p != null) {
            if (type.isInstance(p)) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    public static boolean isViewInFragment(VisibleFragment fragment, View view) {
        if(fragment == null || view == null) {
            return false;
        }
        View fragmentView = fragment.getView();
        // A null fragment view makes isDescendant return false.
        return isDescendant(fragmentView, view);
    }

    public static boolean isPointInView(View v, float x, float y) {
        if(v == null) {
            return false;
        }

        // x and y must be in the same space as getGlobalVisibleRect and are truncated to int. A
        // fully clipped view gives false.
        if (v.getGlobalVisibleRect(tempRect)) {
            return tempRect.contains((int)x, (int)y);
        }

        return false;
    }

    public static boolean isViewOnScreen(View v) {
        if(v == null) {
            return false;
        }
        if(v.getWindowToken() == null) {
            return false;
        }
        Activity activity = ThemeCache.findActivityForView(v);
        // A BaseActivity that is not resumed counts as off screen; other activities skip this
        // check.
        if(activity instanceof BaseActivity) {
            if(!((BaseActivity) activity).isActivityResumed()) {
                return false;
            }
        }
        // Requires both a non-empty global visible rect and a non-empty local one. visibleRect
        // serves only as scratch output for these calls.
        if(v.getGlobalVisibleRect(visibleRect)) {
            v.getHitRect(visibleRect);
            return v.getLocalVisibleRect(visibleRect);
        }

        return false;
    }

    public static boolean isVisible(View v){
        if(v == null) {
            return false;
        }

        // Checks only this view's own flag, so a VISIBLE child of a hidden parent still returns
        // true.
        return v.getVisibility() == View.VISIBLE;
    }

    public static boolean isViewAttached(View v) {
        return v != null && v.isAttachedToWindow();
    }

    /**
     * True once the view has been laid out at least once since it was last attached.
     */
    public static boolean isViewReady(View v) {
        return v != null && v.isLaidOut();
    }

    public static boolean isViewFocused(View v) {
        return v != null && v.hasFocus();
    }

    /**
     * Lays the tab layout out and redraws it, so restyled tabs show at once.
     */
    public static void refreshTabLayout(View tabLayout) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.requestLayout();
        tabLayout.invalidate();
    }

    public static void setFitsSystemWindowsByTag(View view, String tag) {
        if (view == null) return;
        // views carrying the given tag keep their current setting
        if(tag == null || !(view.getTag() instanceof String) || !StringUtils.equals( tag, (String) view.getTag() )) {
            view.setFitsSystemWindows(false);
        }

        // Groups whose tag matches are still searched, so their untagged children are cleared.
        if(view instanceof  ViewGroup) {
            for(int j = 0; j < ( (ViewGroup) view).getChildCount(); j++){
                setFitsSystemWindowsByTag(((ViewGroup) view).getChildAt(j), tag);
            }
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if(view == null) {
            return;
        }
        // A null drawable removes the background.
        view.setBackground(drawable);
    }
}
