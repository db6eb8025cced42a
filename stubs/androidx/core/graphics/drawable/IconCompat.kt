// Stand-in for androidx.core's IconCompat: its type (1, a bitmap) and the bitmap held in `b`.
package androidx.core.graphics.drawable

class IconCompat(@JvmField val type: Int) {
    @JvmField var b: Any? = null
}
