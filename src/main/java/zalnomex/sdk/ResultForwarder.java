/*
 * ObservableOnSubscribe that, for each new subscriber, hands the registry and that subscriber's
 * emitter to PrefsRegistry.emitChanges.
 */
package zalnomex.sdk;

public final class ResultForwarder implements io.reactivex.ObservableOnSubscribe {
   public final PrefsRegistry owner;

   public ResultForwarder(PrefsRegistry source)
   {
      owner = source;
   }

   @Override
   public final void subscribe(io.reactivex.ObservableEmitter event) { PrefsRegistry.emitChanges(owner, event); }
}
