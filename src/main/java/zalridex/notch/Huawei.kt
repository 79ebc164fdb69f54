/*
 * Gets a notch height by reflectively calling static methods of HwNotchSizeUtil, loaded by name: a
 * presence check, then a size array. Any Throwable in either call is swallowed and yields false or
 * {0, 0}, so the result falls back to 0.
 */
package zalridex.notch

import android.content.Context

class Huawei : NotchScreen {

    override fun getHeight(context: Context): Int {
        if (hasNotchInScreen(context)) {
            val notchSize = getNotchSize(context)
            // Index 1 of the size pair is used as the height.
            return notchSize[1]
        } else {
            return 0
        }
    }

    private fun hasNotchInScreen(context: Context): Boolean {
        var ret = false
        try {
            val HwNotchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
        } catch (e: Throwable) {

        }

        return ret
    }

    private fun getNotchSize(context: Context): IntArray {
        var ret = intArrayOf(0, 0)
        try {
            val HwNotchSizeUtil = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(HwNotchSizeUtil) as IntArray
        } catch (e: Throwable) {

        }

        return ret
    }
}
