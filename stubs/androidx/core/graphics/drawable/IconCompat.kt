// Stand-in for androidx.core's IconCompat: its type (TYPE_BITMAP) and the bitmap held in mObj1.
package androidx.core.graphics.drawable

class IconCompat(@JvmField val mType: Int) {
    @JvmField var mObj1: Any? = null

    companion object {
        const val TYPE_BITMAP = 1
    }
}
