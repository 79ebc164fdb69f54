package zalridex.notch

import android.view.View

/**
 * Called once per makeWindowFullScreenL call, with the top and bottom insets.
 */
interface WindowSizeCallback {
    // callback when window system insets parsed.
    fun onSystemSizeChanged(view: View, statusBar: Int, navigationBar: Int)
}
