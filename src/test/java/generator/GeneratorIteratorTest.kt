/*
 * Checks GeneratorSequence with a halving function. The sequence opens with a random value of at
 * least 65536, and each later value is the previous one halved until the function returns null.
 * The iterator must then report the end and refuse next().
 */
package generator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// In the sandbox: kotlin.random.Random reads android.os.Build, which android-all can't set up outside it.
@RunWith(RobolectricTestRunner::class)
class GeneratorIteratorTest {
    /**
     * Halving ends where it would reach 0: from 70000 the values run 35000, 17500, down to 2 and
     * 1, and 1 / 2 = 0 then gives null.
     */
    val halves = GeneratorSequence<Int>(NextValueFunction { v -> ((v as Int) / 2).takeIf { it > 0 } })

    @Test
    fun yieldsARandomFirstValueThenEachNextValue() {
        val values = halves.toList()
        assertTrue(values[0] >= 65536)
        // The expected list is rebuilt with the standard generateSequence from the same first
        // value, so every later element is checked.
        assertEquals(generateSequence(values[0]) { (it / 2).takeIf { it > 0 } }.toList(), values)
    }

    @Test
    fun endsWhenTheFunctionGivesNull() {
        val iterator = halves.iterator()
        while (iterator.hasNext()) {
            // A repeated hasNext must not advance the iterator.
            assertTrue(iterator.hasNext())
            iterator.next()
        }
        assertFalse(iterator.hasNext())
        // Past the end, next() throws, as the Iterator contract requires.
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
    }
}
