/*
 * Reports a fixed 27dp height in pixels when a reflective feature query reports a notch, otherwise
 * 0, including when the query throws.
 */
package zalridex.notch

import android.content.Context

// 是否有凹槽
private const val NOTCH = 0x00000020

class Vivo : NotchScreen {
    override fun getHeight(context: Context): Int {
        return if (hasNotch(context)) {
            // Adding 0.5 rounds to nearest: density 3.5 gives 94.5 + 0.5 = 95.0, so 95.
            val r = context.resources
            // notch height is 27dp
            (r.displayMetrics.density * 27 + 0.5f).toInt()
        } else {
            0
        }
    }

    private fun hasNotch(context: Context): Boolean {
        return try {
            val aClass = context.classLoader.loadClass("android.util.FtFeature")
            val method = aClass.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            method.invoke(aClass, NOTCH) as Boolean
        } catch (e: Exception) {
            false
        }
    }

}
