/*
 * Copies a collection into an Object array by iterating, treating size only as a first guess. The
 * array grows by about half when the iterator yields more elements, and is trimmed or
 * null-terminated when it yields fewer. toArray always allocates or returns the shared empty
 * array, while toArrayInto reuses the caller's array when it is large enough.
 */
package app.collect

internal val EMPTY_ARRAY: Array<Any?> = arrayOf()

@PublishedApi
internal fun Collection<*>.toArray(): Array<Any?> {
    val initialSize = size
    if (initialSize == 0) return EMPTY_ARRAY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(initialSize)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) break
            // Growth is about 1.5 times: index 4 gives 13 ushr 1 = 6. ushr keeps an overflowed
            // product non-negative, and a result not above index falls back to Int.MAX_VALUE - 2.
            val newSize = (index * 3 + 1).ushr(1)
            // on overflow grow to the largest allowed size instead
            val nextSize = if (newSize > index) newSize else if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError() else Int.MAX_VALUE - 2
            result = result.copyOf(nextSize)
        } else {
            if (!iterator.hasNext()) {
                // Fewer elements arrived than size promised, so the copy is cut to the count
                // actually read.
                result = result.copyOf(index)
                break
            }
        }
    }
    return result
}

@PublishedApi
internal fun Collection<*>.toArrayInto(array: Array<Any?>): Array<Any?> {
    val initialSize = size
    if (initialSize == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result = if (initialSize <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, initialSize) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) break
            val newSize = (index * 3 + 1).ushr(1)
            // on overflow grow to the largest allowed size instead
            val nextSize = if (newSize > index) newSize else if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError() else Int.MAX_VALUE - 2
            result = result.copyOf(nextSize)
        } else {
            if (!iterator.hasNext()) {
                if (result === array) {
                    // The caller's own array is not copied; a null right after the last element
                    // marks where the data ends.
                    result[index] = null
                } else {
                    result = result.copyOf(index)
                }
                break
            }
        }
    }
    return result
}
