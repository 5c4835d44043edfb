// The fold operations of kotlinx.coroutines.internal.ThreadContextKt (countAll, findOne, updateState) for ThreadContext.kt.
package app.coroutine

import kotlin.coroutines.CoroutineContext
import p1.t_2

/**
 * Fold functions over context elements that count, find the first, or update t_2 elements' thread
 * state.
 */
object ThreadKeys {
   @JvmField
   val COUNT: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
      if (element is t_2<*>) {
         val inCount = countOrElement as? Int ?: 1
         if (inCount == 0) element else inCount + 1
      } else countOrElement
   }

   @JvmField
   val RESTORE: (t_2<*>?, CoroutineContext.Element) -> t_2<*>? = { found, element ->
      found ?: element as? t_2<*>
   }

   @JvmField
   val UPDATE: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
      if (element is t_2<*>) {
         state.append(element, element.updateThreadContext(state.context))
      }
      state
   }
}
