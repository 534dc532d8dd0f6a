package build

/**
 * Flags fixed when the library is built. DEBUG lets ConfigLoader read the config.json asset.
 */
object BuildFlags {
    const val DEBUG = false
}
