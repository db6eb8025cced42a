/*
 * Puts text values into a Bundle after checking the key's declared type in
 * MediaMetadataCompat.METADATA_KEYS_TYPE.
 */
package metadata

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/** Builds the metadata bundle, checking each key's type as updateMetadata does. */
class MetadataBuilder(val kind: Int) {
    val bundle = Bundle()

    fun putString(key: String, value: String?) {
        val type = MediaMetadataCompat.METADATA_KEYS_TYPE[key]
        // A key missing from the map (type null) passes; a key typed otherwise throws, for example
        // METADATA_KEY_DURATION, which is typed long.
        if (type != null && type != MediaMetadataCompat.METADATA_TYPE_TEXT) {
            throw IllegalArgumentException("The $key key cannot be used to put a String")
        }
        bundle.putCharSequence(key, value)
    }
}
