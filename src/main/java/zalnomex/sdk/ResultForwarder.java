package zalnomex.sdk;

/**
 * Hands each event, with the owning registry, to PrefsRegistry.emitChanges.
 */
public final class ResultForwarder implements w5.l_2 {
   public final PrefsRegistry owner;

   public ResultForwarder(PrefsRegistry source)
   {
      owner = source;
   }

   @Override
   public final void a(w5.k_2 event) { PrefsRegistry.emitChanges(owner, event); }
}
