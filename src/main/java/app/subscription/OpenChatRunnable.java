/*
 * Opens the chat by calling LeftDrawerItem.openBrowserFrom, using the drawer item and the context
 * of the listener's icon view.
 */
package app.subscription;

class OpenChatRunnable implements Runnable {
    final ChatClickListener chatClickListener;

    OpenChatRunnable(ChatClickListener c) {
        chatClickListener = c;
    }

    @Override
    public void run() {
        LeftDrawerItem.openBrowserFrom(chatClickListener.leftDrawerItem, chatClickListener.holder.icon.getContext());
    }
}
