/*
 * Reports the MIUI notch height: getHeight first reads the ro.miui.notch system property by
 * reflection, and only when it equals 1 does it look up the framework's notch_height dimension in
 * pixels; otherwise it returns 0.
 */
package zalridex.notch

import android.content.Context

/**
 * Xiaomi Notch Screen API
 */
class Xiaomi : NotchScreen {

    /**
     * To check if current screen is cutout screen
     */
    private fun isNotchScreen(context: Context): Boolean {
        var ret = false
        try {
            val classLoader = context.classLoader
            val sysPropsClazz = classLoader.loadClass("android.os.SystemProperties")
            val getIntMethod = sysPropsClazz.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            // Any reflection failure is caught silently, so ret stays false and the height becomes
            // 0.
            ret = getIntMethod.invoke(sysPropsClazz, "ro.miui.notch", 0) == 1
        } catch (e: Exception) {

        }
        return ret
    }

    /**
     * To get the notch height in MIUI
     */
    private fun getNotchHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("notch_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, which gives a height of 0.
        return if(resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    override fun getHeight(context: Context): Int {
        return if(isNotchScreen(context)) {
            getNotchHeight(context)
        } else {
            0
        }
    }
}
