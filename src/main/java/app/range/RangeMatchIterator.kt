/*
 * Splits the input into the ranges that lie between successive matches found by the sequence's
 * matcher. Each range is computed lazily, only when hasNext or next asks for it. nextState caches
 * whether a range is pending, and a negative nextSearchIndex marks that the final range has been
 * produced.
 */
package app.range

class RangeMatchIterator(private val sequence: RangeMatchSequence) : Iterator<IntRange> {
    private var matchCount = 0
    private var nextState = -1 // -1 = not computed yet, 0 = no more items, 1 = item ready
    private var nextItem: IntRange? = null
    private var currentStartIndex = sequence.startIndex.coerceIn(0, sequence.input.length)
    private var nextSearchIndex = currentStartIndex

    private fun calcNext() {
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
            return
        }

        val limit = sequence.limit
        val input = sequence.input
        // With limit 2, the second call reaches matchCount 2 and returns the rest of the input, so
        // at most limit ranges appear. A search index past the end, left by an empty match at the
        // end, also yields the rest, which here is an empty range.
        if ((limit > 0 && ++matchCount >= limit) || nextSearchIndex > input.length) {
            nextItem = currentStartIndex..input.lastIndex
            nextSearchIndex = -1
        } else {
            val match = sequence.matcher(input, nextSearchIndex)
            if (match == null) {
                nextItem = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
            } else {
                val index = match.first
                val length = match.second
                nextItem = currentStartIndex until index
                currentStartIndex = index + length
                // an empty match must still move the search forward
                nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
            }
        }
        nextState = 1
    }

    override fun hasNext(): Boolean {
        if (nextState == -1)
            calcNext()
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1)
            calcNext()
        if (nextState == 0)
            throw NoSuchElementException()
        val result = nextItem as IntRange
        nextItem = null
        nextState = -1
        return result
    }
}
