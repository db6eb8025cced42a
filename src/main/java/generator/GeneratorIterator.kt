package generator

import kotlin.random.Random

// Iterator over a generated sequence: the first value is random, every later one
// comes from the sequence's next-value function until that returns null.
// state: -2 not started, -1 value handed out, 0 exhausted, 1 value ready.
class GeneratorIterator<T : Any>(val source: GeneratorSequence<T>) : Iterator<T> {
    /**
     * State only leaves 1 in next(), so calling hasNext() repeatedly never skips a value.
     */
    var state = -2
    var value: Any? = null

    override fun hasNext(): Boolean {
        if (state < 0) {
            advance()
        }
        return state == 1
    }

    override fun next(): T {
        if (state < 0) {
            advance()
        }
        // Once exhausted, state stays 0, so advance never runs again and every later call throws.
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = value
        // Value handed out; the next one is computed on demand
        state = -1
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun advance() {
        if (state == -2) {
            // First value: random int in [65536, Int.MAX_VALUE]
            value = Random.nextInt(2147418112) + 65536
        } else {
            // Later values are derived from the previous one
            // Non-null here: this branch only follows next(), which hands out a value only after
            // advance left state 1.
            value = source.getNextValue.invoke(value!!)
        }
        state = if (value == null) 0 else 1
    }
}
