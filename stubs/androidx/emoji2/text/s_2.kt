// Minified kotlinx.coroutines.internal.Symbol (the int is R8's class id); only its identity is used.
package androidx.emoji2.text

class s_2(@JvmField val symbol: String, @JvmField val kind: Int) {
   override fun toString(): String = "<$symbol>"
}
