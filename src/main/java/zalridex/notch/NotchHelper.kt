/*
 * Picks a notch-height source by API level: 0 below N, from N until P the first matching vendor
 * NotchScreen chosen by probing system properties, and from P the top safe inset of the platform
 * display cutout. Each is* check runs getprop in a new process, so the checks are not cheap.
 */
package zalridex.notch

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.WindowInsets
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

// System properties that identify the OEM ROM
const val MIUI = "ro.miui.ui.version.name"
const val EMUI = "ro.build.hw_emui_api_level"
const val VIVO = "ro.vivo.os.version"
const val OPPO = "ro.oppo.theme.version"

fun getNotchHeight(context: Context, insets: WindowInsets): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        return 0
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        // no native api support, vary for different OEM
        if (isEmui()) {
            return Huawei().getHeight(context)
        } else if (isMiui()) {
            return Xiaomi().getHeight(context)
        } else if (isOppo()) {
            return Oppo().getHeight(context)
        } else if (isVivo()) {
            return Vivo().getHeight(context)
        } else {
            return 0
        }
    } else {
        return if (insets.displayCutout == null) {
            0
        } else insets.displayCutout!!.safeInsetTop
    }
}

/**
 * Only the first output line is kept. An empty or missing line and an IOException all end up as
 * empty or null, and the is* checks treat each of these as an absent property.
 */
private fun getProp(name: String): String? {
    var line: String? = null
    try {
        val p = Runtime.getRuntime().exec("getprop $name")
        BufferedReader(InputStreamReader(p.inputStream)).use { input ->
            line = input.readLine()
        }
    } catch (ex: IOException) {
        return null
    }
    return line
}

fun isMiui(): Boolean {
    return !TextUtils.isEmpty(getProp(MIUI))
}

fun isEmui(): Boolean {
    return !TextUtils.isEmpty(getProp(EMUI))
}

fun isOppo(): Boolean {
    return !TextUtils.isEmpty(getProp(OPPO))
}

fun isVivo(): Boolean {
    return !TextUtils.isEmpty(getProp(VIVO))
}

/**
 * Detected by whether Build exposes a hasSmartBar method rather than by a property.
 */
fun isFlyme(): Boolean {
    return try {
        Build::class.java.getMethod("hasSmartBar")
        true
    } catch (e: Exception) {
        false
    }
}
