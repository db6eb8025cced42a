// Stand-in, under the app's build's name, for Flutter's MethodChannel.Result: c success, b error,
// a not implemented.
package V1

interface j_2 {
    fun c(result: Any?)
    fun b(code: String, message: String?, details: Any?)
    fun a()
}
