/*
 * Declares the app's persisted settings as delegated properties; each reads and writes a
 * preference keyed by its property name, falling back to its default when unset.
 */
package ir.co.quaberex.dastine.util

import androidx.annotation.Keep

@Keep
object KtPrefs : PrefsWrapper() {
    var userLogin by booleanPref()
    var userIsGuest by booleanPref()
    var appLangCode by stringPref(defaultValue = "fa")
    var userJWT by stringPref(defaultValue = "")
    var userMobile by stringPref(defaultValue = "")
    var aboutUsText by stringPref(defaultValue = "")
    var audioPlayerLink by stringPref(defaultValue = "https://vendor.example/")
}
