package zalridex.notch

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

private const val SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010

/**
 * Make the window content view fit in full screen inlude the cutout and notch Area
 * @param darkStatusIcon if true the icons in status bar will be dark color
 * @param statusView the view who has the height of the status bar, it will get a pading
 *                   to avoid the status bar
 */
@JvmOverloads
fun makeWindowFullScreenL(activity: FragmentActivity, darkStatusIcon: Boolean, statusView: View? = null) {
    // enable for P
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (darkStatusIcon) {
                true -> activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else -> activity.window.decorView.systemUiVisibility =
                    activity.window.decorView.systemUiVisibility and
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        // workaround for 5.0
        else if (isMiui()) {
            setStatusBarDarkMode(darkStatusIcon, activity)
        } else if (isFlyme()) {
            StatusbarColorUtils.setStatusBarDarkIcon(activity, darkStatusIcon)
        } else if (isOppo()) {
            setLightStatusBarIcon(activity, darkStatusIcon)
        }

        // These layout flags are ORed in after the M branch because that branch can replace the
        // whole visibility value, which would drop them if they were set first.
        activity.window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            v.setOnApplyWindowInsetsListener(null)
            // The safe top is the larger of the notch height and the top inset. For example, a
            // notch of 80 px and a status bar inset of 63 px gives 80.
            val top = Math.max(getNotchHeight(activity, insets), insets.systemWindowInsetTop)
            // getSafeTopL reads this value back. Until this callback runs, it returns 0.
            activity.window.decorView.setTag(R.id.activity_safe_top, top)

            // a view waiting for the safe top gets its padding now, otherwise the status view does
            if (activity.window.decorView.getTag(R.id.activity_pending_view) != null) {
                val pendingView = activity.window.decorView.getTag(R.id.activity_pending_view) as View
                // The tag is cleared so the parked view is padded only once and is not kept by the
                // decor view.
                activity.window.decorView.setTag(R.id.activity_pending_view, null)
                pendingView.viewTreeObserver?.addOnPreDrawListener(PaddingAdjustorL(pendingView, top))
            } else {
                statusView?.viewTreeObserver?.addOnPreDrawListener(PaddingAdjustorL(statusView, top))
            }
            windowSizeCallback?.onSystemSizeChanged(
                v,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetBottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }
}

/**
 * If the safe top is still unknown, the view is parked in a single tag slot until the insets
 * callback runs. A later call replaces an earlier parked view, and below Lollipop nothing happens.
 */
fun adjustViewPadding2SafeZoneL(activity: Activity, view: View?) {
    val safeTop = getSafeTopL(activity)
    if (safeTop > 0) {
        view?.viewTreeObserver?.addOnPreDrawListener(
            PaddingAdjustorL(
                view,
                safeTop
            )
        )
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // wait for apply callback
        activity.window.decorView.setTag(R.id.activity_pending_view, view)
    }
}

fun getSafeTopL(activity: Activity): Int {
    if (activity.window.decorView.getTag(R.id.activity_safe_top) != null) {
        return activity.window.decorView.getTag(R.id.activity_safe_top) as Int
    }
    return 0
}

/**
 * Set status bar icon and text in dark or light mode
 *
 * @param darkMode if is dark mode, it will make status bar icon&text be dark.
 */
private fun setStatusBarDarkMode(darkMode: Boolean, activity: Activity) {
    val clazz = activity.window.javaClass
    try {
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val setExtraFlagsMethod = clazz.getMethod(
            "setExtraFlags",
            Integer.TYPE,
            Integer.TYPE
        )
        // The flag is always the second argument. The first is the flag to turn dark mode on or 0
        // to turn it off. Any reflection failure is swallowed and the icons stay unchanged.
        setExtraFlagsMethod.invoke(activity.window, if (darkMode) darkModeFlag else 0, darkModeFlag)
    } catch (e: Exception) {

    }

}

/**
 * Set the status bar icon color
 * @param lightMode true: the status bar is light and its icons are dark
 */
private fun setLightStatusBarIcon(activity: Activity, lightMode: Boolean) {
    val window = activity.window
    // The window must draw the system bar backgrounds for the light status bar flag to take
    // effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val vis = window.decorView.systemUiVisibility

    window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (lightMode) {
            vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    } else {
        // Below M, the vendor tint bit is toggled instead of the platform flag.
        if (lightMode) {
            vis or SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT
        } else {
            vis and SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT.inv()
        }
    }
}
