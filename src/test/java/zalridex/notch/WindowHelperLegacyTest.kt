/*
 * Robolectric checks of the L-suffixed full-screen helpers. The decor gets the stable and
 * full-screen layout flags, and a 72/48 insets dispatch pads the status view and reports sizes
 * once. The queue-until-insets rule is checked through the shared checkQueue.
 */
package zalridex.notch

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowHelperLegacyTest {

    @After
    fun clear() {
        windowSizeCallback = null
    }

    @Test
    fun legacyFullScreenWindowPadsTheStatusViewAndPassesInsetsOn() {
        val activity = newActivity()
        val decor = activity.window.decorView
        val statusView = addView(activity)
        val sizes = recordSizes()

        makeWindowFullScreenL(activity, true, statusView)
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        assertEquals(layoutFlags, decor.systemUiVisibility and layoutFlags)

        // unconsumed insets reach the decor's child
        var passedOn: WindowInsets? = null
        (decor as ViewGroup).getChildAt(0).setOnApplyWindowInsetsListener { _, insets -> passedOn = insets; insets }
        // Unlike the non-legacy helper, the insets still reach the child with top 72.
        dispatch(activity, 72, 48)
        assertEquals(72, passedOn!!.systemWindowInsetTop)
        // The asserts come after idle, so they also cover work posted to the main looper.
        idle()
        assertEquals(72, getSafeTopL(activity))
        assertEquals(72, statusView.paddingTop)
        // The padding adds to the height: the 56 px view plus the 72 px top inset gives 128.
        assertEquals(56 + 72, statusView.height)
        assertEquals(listOf(72 to 48), sizes)
    }

    @Test
    fun adjustViewPaddingLQueuesUntilInsetsArrive() =
        checkQueue(::makeWindowFullScreenL, ::adjustViewPadding2SafeZoneL, ::getSafeTopL)
}
