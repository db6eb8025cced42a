// Stand-in for the media library's MediaMetadataCompat: the keys the service uses, their types, and the
// framework MediaMetadata made from its bundle.
package android.support.v4.media

import android.media.MediaMetadata
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class MediaMetadataCompat(val bundle: Bundle) : Parcelable {
    /** The framework metadata, once made. */
    var mMetadataFwk: MediaMetadata? = null

    override fun describeContents() = 0

    /** Written as the framework MediaMetadata.CREATOR reads it back. */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeBundle(bundle)

    /**
     * Only seven keys are typed here, while the media library types every key it defines, so a key
     * missing here, such as a rating key, passes MetadataBuilder's text check.
     */
    companion object {
        const val METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE
        const val METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST
        const val METADATA_KEY_ALBUM = MediaMetadata.METADATA_KEY_ALBUM
        const val METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION
        const val METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART
        const val METADATA_KEY_DISPLAY_TITLE = MediaMetadata.METADATA_KEY_DISPLAY_TITLE
        const val METADATA_KEY_DISPLAY_SUBTITLE = MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE

        const val METADATA_TYPE_LONG = 0
        const val METADATA_TYPE_TEXT = 1
        const val METADATA_TYPE_BITMAP = 2

        /** Each key's type. */
        @JvmField
        val METADATA_KEYS_TYPE: Map<String, Int> = mapOf(
            METADATA_KEY_TITLE to METADATA_TYPE_TEXT, METADATA_KEY_ARTIST to METADATA_TYPE_TEXT,
            METADATA_KEY_ALBUM to METADATA_TYPE_TEXT, METADATA_KEY_DURATION to METADATA_TYPE_LONG,
            METADATA_KEY_ALBUM_ART to METADATA_TYPE_BITMAP, METADATA_KEY_DISPLAY_TITLE to METADATA_TYPE_TEXT,
            METADATA_KEY_DISPLAY_SUBTITLE to METADATA_TYPE_TEXT
        )
    }
}
