// kotlin.sequences.GeneratorSequence (private to the stdlib) for GeneratorIterator.kt; same shape.
package app.sequence

class GeneratorSequence<T : Any>(val initial: () -> T?, val nextFn: (T) -> T?) : Sequence<T> {
   override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
