// kotlinx.coroutines.internal.ThreadState for ThreadContext.kt; same members.
package app.coroutine

import kotlin.coroutines.CoroutineContext
import p1.t_2

/**
 * Unlike ThreadState in kotlinx.coroutines, this stub has no restore method.
 */
class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
   @JvmField val values = arrayOfNulls<Any?>(n)
   @JvmField val elements = arrayOfNulls<t_2<Any?>>(n)
   private var i = 0

   fun append(element: t_2<*>, value: Any?) {
      values[i] = value
      @Suppress("UNCHECKED_CAST")
      elements[i++] = element as t_2<Any?>
   }
}
