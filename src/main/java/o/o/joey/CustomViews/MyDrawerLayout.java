package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

/**
 * Drawer layout whose edge swipe areas, the strips a drag must start in to pull a drawer out, can
 * be set per side.
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes are in pixels. DrawerLayout keeps its two drag helpers private, so they are reached by
     * reflection; where that fails, the default edge size stays.
     */
    public void setEdgeSize(int leftEdgePx, int rightEdgePx) {
        setDraggerEdgeSize("mLeftDragger", leftEdgePx);
        setDraggerEdgeSize("mRightDragger", rightEdgePx);
    }

    private void setDraggerEdgeSize(String fieldName, int edgePx) {
        try {
            Field field = DrawerLayout.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            ((ViewDragHelper) field.get(this)).setEdgeSize(edgePx);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
