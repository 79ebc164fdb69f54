/*
 * Shared Robolectric helpers plus tests for makeWindowFullScreen and its companions. The helpers
 * build a resumed activity, add 56 px views, drain the main looper, dispatch system-window insets
 * with a given top and bottom, and capture windowSizeCallback reports. checkQueue runs one
 * queue-until-insets scenario against either helper family. Tests reset windowSizeCallback and the
 * properties afterwards, because both are global.
 */
package zalridex.notch

import android.app.Activity
import android.graphics.Insets
import android.graphics.Rect
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * setup() creates, starts and resumes the activity, so its decor exists before any helper touches
 * it.
 */
fun newActivity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

/** A laid-out view, 56 px high, in the activity's content. */
fun addView(activity: FragmentActivity): View {
    val view = View(activity)
    // Added with MATCH_PARENT width and 56 px height. idle then runs layout, so the height is
    // measured before tests read it.
    activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56))
    idle()
    return view
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Returns what the decor gives back, so callers can check whether the insets were consumed.
 */
fun dispatch(activity: FragmentActivity, top: Int, bottom: Int): WindowInsets =
    activity.window.decorView.dispatchApplyWindowInsets(
        WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, bottom)).build()
    )

/** Records what windowSizeCallback is told. */
fun recordSizes(): MutableList<Pair<Int, Int>> {
    val sizes = mutableListOf<Pair<Int, Int>>()
    // Replaces the global callback. Each report appends a (statusBar, navigationBar) pair, so the
    // list length counts the reports.
    windowSizeCallback = object : WindowSizeCallback {
        override fun onSystemSizeChanged(view: View, statusBar: Int, navigationBar: Int) {
            sizes.add(statusBar to navigationBar)
        }
    }
    return sizes
}

/**
 * A view given before the first insets dispatch is padded then, in place of the status view; one
 * given after it is padded at once. The safe top is 0 until then.
 */
fun checkQueue(
    makeFullScreen: (FragmentActivity, Boolean, View?) -> Unit,
    adjust: (Activity, View?) -> Unit,
    safeTop: (Activity) -> Int
) {
    val activity = newActivity()
    val statusView = addView(activity)
    val queued = addView(activity)
    // Only statusView is handed to the helper. queued is not.
    makeFullScreen(activity, true, statusView)

    // Before any dispatch the safe top is 0, and adjusting only queues the view.
    assertEquals(0, safeTop(activity))
    adjust(activity, queued)
    assertEquals(0, queued.paddingTop)
    dispatch(activity, 72, 48)
    idle()
    assertEquals(72, queued.paddingTop)
    // The status view stays unpadded because the queued view took its place.
    assertEquals(0, statusView.paddingTop)

    val later = addView(activity)
    adjust(activity, later)
    // Once insets have arrived, a new view is padded at once, without another idle.
    assertEquals(72, later.paddingTop)
}

@RunWith(RobolectricTestRunner::class)
class WindowHelperTest {

    @After
    fun clear() {
        windowSizeCallback = null
        props()
    }

    @Test
    fun fullScreenWindowPadsTheStatusViewOnFirstInsets() {
        val activity = newActivity()
        val decor = activity.window.decorView
        val statusView = addView(activity)
        val oldBackground = decor.background
        val sizes = recordSizes()

        makeWindowFullScreen(activity, true, statusView)
        // Short-edges mode lets the window extend into a cutout on the short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.window.attributes.layoutInDisplayCutoutMode)
        val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        assertEquals(flags, decor.systemUiVisibility and flags)

        // The first dispatch is consumed, so the returned insets carry no system-window insets.
        assertFalse(dispatch(activity, 72, 48).hasSystemWindowInsets())
        idle()
        // The 48 px bottom inset becomes decor bottom padding, and the decor background is swapped
        // for a NavigationBarDrawable.
        assertEquals(48, decor.paddingBottom)
        assertEquals(72, getSafeTop(activity))
        assertEquals(72, statusView.paddingTop)
        assertEquals(56 + 72, statusView.height)
        assertEquals(listOf(72 to 48), sizes)
        val background = decor.background as NavigationBarDrawable
        // With bounds 0, 0, 320, 480 and a 48 px strip, the wrapped old background is sized to 0,
        // 0, 320, 432.
        background.bounds = Rect(0, 0, 320, 480)
        assertEquals(Rect(0, 0, 320, 432), oldBackground.bounds)

        // later dispatches are only consumed
        assertFalse(dispatch(activity, 30, 10).hasSystemWindowInsets())
        // The values from the first dispatch stay. The 30/10 dispatch changes neither the padding,
        // the safe top nor the callback count.
        assertEquals(48, decor.paddingBottom)
        assertEquals(72, getSafeTop(activity))
        assertEquals(1, sizes.size)

        val light = newActivity()
        light.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Passing false clears a light status bar flag set beforehand.
        makeWindowFullScreen(light, false)
        assertEquals(0, light.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    @Test
    fun adjustViewPaddingQueuesUntilInsetsArrive() =
        checkQueue(::makeWindowFullScreen, ::adjustViewPadding2SafeZone, ::getSafeTop)

    @Test
    fun oppoTintBelowMarshmallow() {
        props("ro.oppo.theme.version=703")
        val activity = newActivity()
        val decor = activity.window.decorView
        // On LOLLIPOP_MR1 with an OPPO property, bit 0x10 follows the boolean argument for both
        // helper families.
        onSdk(Build.VERSION_CODES.LOLLIPOP_MR1) {
            makeWindowFullScreen(activity, true)
            assertNotEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            assertEquals(0x10, decor.systemUiVisibility and 0x10)
            makeWindowFullScreen(activity, false)
            assertEquals(0, decor.systemUiVisibility and 0x10)

            makeWindowFullScreenL(activity, true)
            assertEquals(0x10, decor.systemUiVisibility and 0x10)
            makeWindowFullScreenL(activity, false)
            assertEquals(0, decor.systemUiVisibility and 0x10)
        }
    }
}
