/*
 * Maps the media type strings that arrive with gallery items to enum constants; getType resolves
 * them and gives null when nothing matches.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

enum class InstagramMediaType(internal var type: String) {

    CAROUSEL("CAROUSEL_ALBUM"),
    IMAGE("IMAGE"),
    VIDEO("VIDEO");

    companion object {

        fun getType(type: String): InstagramMediaType? {
            for (t in values()) {
                // The match is exact and case-sensitive, so "CAROUSEL_ALBUM" resolves to CAROUSEL
                // and "carousel_album" resolves to null.
                if (t.type.contentEquals(type)) {
                    return t
                }
            }
            return null
        }
    }
}
