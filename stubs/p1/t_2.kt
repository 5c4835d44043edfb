// Minified kotlinx.coroutines.ThreadContextElement; same members.
package p1

import kotlin.coroutines.CoroutineContext

/**
 * Context element whose update result has type S, the same type restore takes as oldState.
 */
interface t_2<S> : CoroutineContext.Element {
   fun updateThreadContext(context: CoroutineContext): S

   fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
