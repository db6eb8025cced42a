// Stand-in for the standard library's generated sequence, which is internal there: getNextValue is its
// next-value function, and its iterator is the app's GeneratorIterator.
package generator

/**
 * Takes no initial-value function, unlike the standard library's GeneratorSequence.
 */
class GeneratorSequence<T : Any>(@JvmField val getNextValue: NextValueFunction) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
