// Stand-in, under the app's build's name, for Flutter's MethodChannel.MethodCallHandler.
package t2

import io.flutter.plugin.platform.j_2

interface n_2 {
    fun k(call: j_2, result: V1.j_2)
}
