// Stand-in, under the app's build's name, for the standard library's default random source: f the
// default instance, a() its java.util.Random.
package S2

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class e_2 {
    fun a(): Random = ThreadLocalRandom.current()

    companion object {
        @JvmField val f = e_2()
    }
}
