/*
 * Robolectric tests for getNotchHeight and the ROM checks. Each case writes system properties
 * through props, sets the vendor notch objects, and may force an SDK level through onSdk. clear
 * resets all three afterwards, because they are global and would leak into later cases.
 */
package zalridex.notch

import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.util.FtFeature
import android.view.DisplayCutout
import android.view.WindowInsets
import com.huawei.android.util.HwNotchSizeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Writes the properties that the getprop stand-in reports. */
fun props(vararg lines: String) = File(System.getenv("GETPROP_FILE")).writeText(lines.joinToString("\n"))

/**
 * Swaps Build.VERSION.SDK_INT to level for the block and restores the saved value in finally, so a
 * failed assertion cannot leave the next test on the wrong SDK level.
 */
fun <T> onSdk(level: Int, block: () -> T): T {
    val saved = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
    try {
        return block()
    } finally {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved)
    }
}

@RunWith(RobolectricTestRunner::class)
class NotchHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Insets without a display cutout. On the default SDK they give 0, and before P the
     * ROM-specific lookup decides the result.
     */
    private val noCutout = WindowInsets.Builder().build()

    @After
    fun clear() {
        props()
        HwNotchSizeUtil.notchSize = null
        FtFeature.features = 0
    }

    @Test
    fun notchHeightIsTheCutoutSafeTop() {
        val cutout = DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null)
        // A cutout whose safe inset top is 88 yields exactly 88.
        assertEquals(88, getNotchHeight(context, WindowInsets.Builder().setDisplayCutout(cutout).build()))
        assertEquals(0, getNotchHeight(context, noCutout))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun romPropertyPicksTheLookupBeforeP() {
        // Each props call replaces every property. The Huawei size stays set after the ROM
        // changes, yet the expected values follow only the current ROM property.
        onSdk(Build.VERSION_CODES.O_MR1) {
            props("ro.build.hw_emui_api_level=21")
            HwNotchSizeUtil.notchSize = intArrayOf(300, 88)
            assertEquals(88, getNotchHeight(context, noCutout))

            props("ro.vivo.os.version=4.0")
            FtFeature.features = 0x20
            assertEquals(54, getNotchHeight(context, noCutout))

            props("ro.oppo.theme.version=703")
            shadowOf(context.packageManager).setSystemFeature("com.oppo.feature.screen.heteromorphism", true)
            assertEquals(80, getNotchHeight(context, noCutout))

            // MIUI and an empty property set both expect 0.
            props("ro.miui.ui.version.name=V10")
            assertEquals(0, getNotchHeight(context, noCutout))

            props()
            assertEquals(0, getNotchHeight(context, noCutout))
        }
    }

    @Test
    fun noNotchBelowNougat() {
        props("ro.build.hw_emui_api_level=21")
        HwNotchSizeUtil.notchSize = intArrayOf(300, 88)
        // The Huawei setup that gives 88 on O_MR1 gives 0 on M.
        assertEquals(0, onSdk(Build.VERSION_CODES.M) { getNotchHeight(context, noCutout) })
    }

    @Test
    fun romChecksNeedANonEmptyProperty() {
        // The EMUI key is present but empty, so it counts as absent, just like the missing OPPO
        // and Flyme keys.
        props("ro.miui.ui.version.name=V10", "ro.build.hw_emui_api_level=", "ro.vivo.os.version=4.0")
        assertTrue(isMiui())
        assertFalse(isEmui())
        assertTrue(isVivo())
        assertFalse(isOppo())
        assertFalse(isFlyme())
    }
}
