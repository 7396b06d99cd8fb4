/*
 * Truncates strings to at most maxLength characters and replaces every single space with an
 * underscore.
 */
package co.evrato.mercury.tools

object TextTools {
    fun cutByLength(input: String, maxLength: Int): String =
        if (input.length > maxLength) {
            input.substring(0, maxLength)
        } else {
            input
        }

    fun replaceAllSpacesToUnderscore(input: String): String =
        input.replace(" ".toRegex(), "_")
}
