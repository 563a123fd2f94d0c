/*
 * Runnable that defers setup: when run, on whichever thread runs it, it passes the stored
 * ZalnomexFeedDatabaseCache and CacheRequestBuilder to RequestQueueHolder.performSetup.
 */
package zalnomex.sdk;

import app.zalnomex.cache.ZalnomexFeedDatabaseCache;

public final class SetupTask implements Runnable
{
   public final ZalnomexFeedDatabaseCache request;
   public final CacheRequestBuilder owner;

   public SetupTask(ZalnomexFeedDatabaseCache dispatcher, CacheRequestBuilder builder)
   {
      request = dispatcher;
      owner = builder;
   }

   @Override
   public final void run() { RequestQueueHolder.performSetup(request, owner); }
}
