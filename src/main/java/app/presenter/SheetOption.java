/*
 * Fixed description of one OptionSheet row. It holds the title and icon, the action for a tap on
 * the row, a toggle flag passed on to the row layout, and an optional end icon with its own
 * action. OptionSheet treats an end icon of zero or less as none and skips null actions.
 */
package app.presenter;

public class SheetOption {
    private final int iconRes;
    private final String title;
    private final Runnable action;
    private final boolean toggle;
    private final int endIconRes;
    private final Runnable endAction;

    public SheetOption(String title, int iconRes, Runnable action, boolean toggle, int endIconRes, Runnable endAction) {
        this.title = title;
        this.iconRes = iconRes;
        this.action = action;
        this.toggle = toggle;
        this.endIconRes = endIconRes;
        this.endAction = endAction;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getAction() {
        return action;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Runnable getEndAction() {
        return endAction;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public boolean isToggle() {
        return toggle;
    }
}
