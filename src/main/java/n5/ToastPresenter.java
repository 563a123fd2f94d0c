package n5;

import android.content.Context;
import android.widget.Toast;

public class ToastPresenter {

    /**
     * Shows the text for the given Toast duration at the given gravity and offsets. The type is the
     * kind of message (2 a warning, 3 an error, 5 a plain notice); all kinds show the same toast.
     */
    public static Toast show(Context context, String text, int duration, int type, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
        return toast;
    }
}
