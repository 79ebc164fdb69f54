package zalridex.notch

import android.app.Activity

/**
 * Flyme: sets or clears the dark status bar icon bit in the window's meizuFlags by reflection.
 * Failures are ignored.
 */
object StatusbarColorUtils {
    fun setStatusBarDarkIcon(activity: Activity, dark: Boolean) {
        try {
            val lp = activity.window.attributes
            val darkFlag = lp.javaClass.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            darkFlag.isAccessible = true
            val meizuFlags = lp.javaClass.getDeclaredField("meizuFlags")
            meizuFlags.isAccessible = true
            // The field is static, so it is read with a null receiver. It holds the bit mask.
            val bit = darkFlag.getInt(null)
            val value = meizuFlags.getInt(lp)
            // Only that bit is set or cleared; all other meizuFlags bits are kept.
            meizuFlags.setInt(lp, if (dark) value or bit else value and bit.inv())
            // Assigning the attributes back makes the window apply the changed flags.
            activity.window.attributes = lp
        } catch (e: Exception) {
        }
    }
}
