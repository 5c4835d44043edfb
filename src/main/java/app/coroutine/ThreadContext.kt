package app.coroutine

import androidx.emoji2.text.s_2
import kotlin.coroutines.CoroutineContext
import p1.t_2

@JvmField val UNDEFINED = s_2("UNDEFINED", 1)
@JvmField val REUSABLE_CLAIMED = s_2("REUSABLE_CLAIMED", 1)
@JvmField val NO_THREAD_ELEMENTS = s_2("NO_THREAD_ELEMENTS", 1)

/**
 * Restores the thread context captured in [oldState] by invoking
 * [t_2.restoreThreadContext] on the installed elements in reverse order.
 */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return // very fast path when there are no thread context elements
    // Any other state holds a single element's value. The fold finds that element to restore it.
    if (oldState !is ThreadState) {
        @Suppress("UNCHECKED_CAST")
        val oldElement = context.fold(null, ThreadKeys.RESTORE) as t_2<Any?>
        oldElement.restoreThreadContext(context, oldState)
        return
    }
    val elements = oldState.elements
    val values = oldState.values
    // Elements are restored in reverse order of installation.
    for (i in elements.indices.reversed()) {
        val element = elements[i]!!
        val oldValue = values[i]
        element.restoreThreadContext(context, oldValue)
    }
}

fun countThreadElements(context: CoroutineContext): Any {
    return context.fold(0, ThreadKeys.COUNT)!!
}

/**
 * Installs the thread context elements of [context] and returns the state
 * that [restoreThreadContext] later needs to undo it.
 */
fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // Without a given state, the fold yields either an element count or a single element, chosen
    // below.
    val oldValue = oldState ?: countThreadElements(context)
    @Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS", "UNCHECKED_CAST")
    val stateToSet = when {
        // An identity check against 0 works because small boxed Ints are cached.
        oldValue === 0 -> { NO_THREAD_ELEMENTS }
        // Several elements are each updated and their old values recorded in a ThreadState.
        oldValue is Int -> { context.fold(ThreadState(context, oldValue), ThreadKeys.UPDATE) }
        else -> (oldValue as t_2<Any?>).updateThreadContext(context)
    }
    return stateToSet
}

abstract class ThreadContextBase {
    abstract fun accepts(value: Any?): Boolean

    abstract fun size(): Int

    abstract fun current(): Any?
}
