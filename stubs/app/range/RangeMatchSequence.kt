// kotlin.text.DelimitedRangesSequence (internal to the stdlib) for RangeMatchIterator.kt; same shape.
package app.range

class RangeMatchSequence(
   val input: CharSequence,
   val startIndex: Int,
   val limit: Int,
   val matcher: CharSequence.(Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
   override fun iterator(): Iterator<IntRange> = RangeMatchIterator(this)
}
