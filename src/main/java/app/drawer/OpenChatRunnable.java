/*
 * Opens the chat through the navigation drawer, using the context of the chat row's view instead
 * of the listener's stored context.
 */
package app.drawer;

class OpenChatRunnable implements Runnable {
  final ChatMenuClickListener chatMenuClickListener;

  OpenChatRunnable(ChatMenuClickListener listener) {
    this.chatMenuClickListener = listener;
  }

  @Override
  public void run() {
    chatMenuClickListener.navigationDrawer.openChat(chatMenuClickListener.chatItemHolder.view.getContext());
  }
}
