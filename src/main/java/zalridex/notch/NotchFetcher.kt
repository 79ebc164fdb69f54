/*
 * Callback receiving a height paired with a name string.
 */
package zalridex.notch

interface NotchFetcher {
    fun onHeightReady(height: Int, name: String)
}
