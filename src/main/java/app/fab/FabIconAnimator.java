/*
 * Sets up the menu button's open/close icon animation. The icon shrinks to 0.2 scale in 50 ms,
 * then grows back in 150 ms. The icon image and menu tint are swapped at the start of the grow
 * phase, based on whether the menu is open. The finished set is handed to the menu, which plays it
 * when it toggles.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.OvershootInterpolator;

import theme.ThemeCache;

import app.theme.ThemeTinter;

import app.util5.ColorUtils;

import com.github.clans.fab.FloatingActionMenu;

public class FabIconAnimator {


    /**
     * Setup the icon toggle animation of the menu button
     *
     * @param fabMenu   the menu whose icon is animated
     * @param closeIcon icon shown while the menu is not opened
     * @param openIcon  icon shown while the menu is opened
     */
    public static void setupIconToggle(final FloatingActionMenu fabMenu, final int closeIcon, final int openIcon) {
        // Does nothing for a missing menu; bindViews passes its fabMenu field, which can be null.
        if (fabMenu == null) {
            return;
        }
        final AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The swap runs while the icon is at its smallest, so the change is hard to see.
                // An open menu gets the plain accent color; a closed one gets the darkened accent.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? openIcon : closeIcon);
                if (fabMenu.isOpened()) {
                    ThemeTinter.tintFabMenuColor(fabMenu, ThemeCache.getThemeForView(fabMenu).getAccentColor());
                } else {
                    ThemeTinter.tintFabMenuColor(fabMenu, ColorUtils.darken(ThemeCache.getThemeForView(fabMenu).getAccentColor()));
                }
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts only once the shrink ends, for about 200 ms in all.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Set on the whole set, so both phases overshoot: with tension 2 the grow passes beyond
        // full size before settling at 1.0.
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }


}
