/*
 * Yields the sequence's initial value, then nextFn applied to each previous value, stopping at the
 * first null. Each value is computed once, when hasNext or next first needs it.
 */
package app.sequence

class GeneratorIterator<T : Any>(
    private val sequence: GeneratorSequence<T>
) : Iterator<T> {
    private var state: Int = -2 // -2 = initial value not computed yet, -1 = next value not computed yet, 0 = end, 1 = value ready
    private var value: T? = null

    private fun computeNext() {
        // State is -1 only after next returned a non-null value, so value still holds that value
        // here.
        value = if (state == -2) sequence.initial() else sequence.nextFn(value!!)
        state = if (value != null) 1 else 0
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST")
        val result = value as T
        state = -1
        return result
    }
}
