// Stand-in for EMUI's notch API, which only a Huawei device has; test classpath only. No notch
// until a test sets notchSize (width, height).
package com.huawei.android.util

object HwNotchSizeUtil {
    @JvmField
    var notchSize: IntArray? = null

    @JvmStatic
    fun hasNotchInScreen(): Boolean = notchSize != null

    @JvmStatic
    fun getNotchSize(): IntArray = notchSize ?: intArrayOf(0, 0)
}
