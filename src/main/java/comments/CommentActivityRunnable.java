/*
 * Runnable that holds one CommentActivity and, when run, passes it to the static
 * CommentActivity.triggerSwipeTutorial.
 */
package comments;

import o.o.joey.Activities.CommentActivity;

public final class CommentActivityRunnable
  implements Runnable
{
  public final CommentActivity activity;
  
  public CommentActivityRunnable(CommentActivity paramCommentActivity)
  {
    activity = paramCommentActivity;
  }
  
  public final void run()
  {
    CommentActivity.triggerSwipeTutorial(activity);
  }
}
