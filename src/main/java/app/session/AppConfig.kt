package app.session

/** The host app's id, set from its manifest when the SDK starts. */
object AppConfig {
    var appId = ""
}
