package n5;

import android.content.Context;
import android.widget.Toast;

public class ToastPresenter {

    /**
     * Shows the text for the given Toast duration at the given gravity and offsets. The type tells
     * the kind of message; every kind shows the same plain toast.
     */
    public static void show(Context context, String text, int duration, int type, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
