// Stand-in, under the app's build's name, for the standard library's generated sequence: `b` is its
// next-value function, and its iterator is the app's GeneratorIterator.
package F2

import generator.GeneratorIterator
import generator.NextValueFunction

class k_2<T : Any>(@JvmField val b: NextValueFunction) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
