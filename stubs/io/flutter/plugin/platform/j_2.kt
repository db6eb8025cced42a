// Stand-in, under the app's build's name, for Flutter's MethodCall: g the method, h its arguments.
package io.flutter.plugin.platform

class j_2(@JvmField val g: String, @JvmField val h: Any?)
