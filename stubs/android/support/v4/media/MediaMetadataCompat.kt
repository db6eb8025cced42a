// Stand-in for the media library's MediaMetadataCompat: the keys the service uses, their types, and the
// framework MediaMetadata made from its bundle.
package android.support.v4.media

import android.media.MediaMetadata
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class MediaMetadataCompat(val bundle: Bundle) : Parcelable {
    /** The framework metadata, once made. */
    var g: MediaMetadata? = null

    override fun describeContents() = 0

    /** Written as the framework MediaMetadata.CREATOR reads it back. */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(bundle)

    companion object {
        const val METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE
        const val METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST
        const val METADATA_KEY_ALBUM = MediaMetadata.METADATA_KEY_ALBUM
        const val METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION
        const val METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART
        const val METADATA_KEY_DISPLAY_TITLE = MediaMetadata.METADATA_KEY_DISPLAY_TITLE
        const val METADATA_KEY_DISPLAY_SUBTITLE = MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE

        /** Key to type: 0 long, 1 text, 2 bitmap. */
        @JvmField
        val h: Map<String, Int> = mapOf(
            METADATA_KEY_TITLE to 1, METADATA_KEY_ARTIST to 1, METADATA_KEY_ALBUM to 1, METADATA_KEY_DURATION to 0,
            METADATA_KEY_ALBUM_ART to 2, METADATA_KEY_DISPLAY_TITLE to 1, METADATA_KEY_DISPLAY_SUBTITLE to 1
        )
    }
}
