/*
 * Captures a list and a ListLoader so that run() later passes both to ListLoader.applyItems.
 */
package app.tasks;

import java.util.List;

public final class ListDispatcher implements Runnable
{
   public final List items;
   public final ListLoader target;

   public ListDispatcher(List list, ListLoader loader)
   {
      items = list;
      target = loader;
   }

   @Override
   public final void run() { ListLoader.applyItems(items, target); }
}
