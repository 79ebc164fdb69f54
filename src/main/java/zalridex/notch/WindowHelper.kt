/*
 * Switches an activity window to edge-to-edge layout, sets the status-bar icon tint by API level
 * or vendor, and on the first insets dispatch works out a safe top offset. The offset is stored as
 * a decor-view tag that getSafeTop reads. It is applied through PaddingAdjustor to a view parked
 * by adjustViewPadding2SafeZone, or else to statusView, so makeWindowFullScreen must run before
 * insets arrive.
 */
package zalridex.notch

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

private const val SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010

fun makeWindowFullScreen(activity: FragmentActivity, darkStatusIcon: Boolean) {
    makeWindowFullScreen(activity, darkStatusIcon, null)
}

fun makeWindowFullScreen(activity: FragmentActivity, darkStatusIcon: Boolean, statusView: View?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // From P the window may lay out into a short-edge cutout, so the top inset can include the
        // cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = activity.window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // make ActionBar full screen
        when {
            // From M the platform light-status-bar flag decides icon colour; the vendor branches
            // run only below M, and only the first match.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                if (darkStatusIcon) {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            isMiui() -> setStatusBarDarkMode(darkStatusIcon, activity)
            isFlyme() -> StatusbarColorUtils.setStatusBarDarkIcon(activity, darkStatusIcon)
            isOppo() -> setLightStatusBarIcon(activity, darkStatusIcon)
        }
        // ORed in after the tint, which can replace the whole visibility value.
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Handles only the first dispatch: it swaps itself for a listener that just consumes
        // insets, so later inset changes neither recompute the safe top nor reach
        // windowSizeCallback.
        activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            v.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener)
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.systemWindowInsetBottom)
            val notchHeight = getNotchHeight(activity, insets)
            val sysTop = insets.systemWindowInsetTop
            // The larger value wins: a 24px status bar and an 80px notch give pt 80; with no notch
            // reported, pt equals the status bar height.
            val pt = Math.max(notchHeight, sysTop)
            //provide background view
            activity.window.decorView.background = NavigationBarDrawable(activity.window.decorView.background, 0, insets.systemWindowInsetBottom)
            activity.window.decorView.setTag(R.id.activity_safe_top, pt)
            // A view parked by adjustViewPadding2SafeZone takes priority over statusView, and its
            // tag is cleared so it is adjusted only once.
            if (activity.window.decorView.getTag(R.id.activity_pending_view) != null) {
                val pendingView = activity.window.decorView.getTag(R.id.activity_pending_view) as View
                activity.window.decorView.setTag(R.id.activity_pending_view, null)
                pendingView.viewTreeObserver?.addOnPreDrawListener(PaddingAdjustor(pendingView, pt))
            } else if (statusView != null) {
                statusView.viewTreeObserver?.addOnPreDrawListener(PaddingAdjustor(statusView, pt))
            }
            windowSizeCallback?.onSystemSizeChanged(v, insets.systemWindowInsetTop, insets.systemWindowInsetBottom)
            insets.consumeSystemWindowInsets()
        }
    }
}

private val onApplyWindowInsetsListener: View.OnApplyWindowInsetsListener by lazy {
    View.OnApplyWindowInsetsListener { _: View?, insets: WindowInsets -> insets.consumeSystemWindowInsets() }
}

var windowSizeCallback: WindowSizeCallback? = null

/**
 * If the safe top is already known, the view is adjusted at once; otherwise it is parked for the
 * insets listener. Only one view can be parked, and a later call overwrites it.
 */
fun adjustViewPadding2SafeZone(activity: Activity, view: View?) {
    val safeTop = getSafeTop(activity)
    if (safeTop > 0) {
        if (view != null) {
            view.viewTreeObserver?.addOnPreDrawListener(PaddingAdjustor(view, safeTop))
        }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        activity.window.decorView.setTag(R.id.activity_pending_view, view)
    }
}

fun getSafeTop(activity: Activity): Int {
    return if (activity.window.decorView.getTag(R.id.activity_safe_top) != null) {
        activity.window.decorView.getTag(R.id.activity_safe_top) as Int
    } else {
        0
    }
}

/**
 * Reads the dark-mode flag value from a class loaded by name and passes it to setExtraFlags, with
 * that same value as the mask; any reflective failure is ignored.
 */
private fun setStatusBarDarkMode(darkMode: Boolean, activity: Activity) {
    val clazz: Class<*> = activity.window.javaClass
    try {
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val setExtraFlagsMethod = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        setExtraFlagsMethod.invoke(activity.window, if (darkMode) darkModeFlag else 0, darkModeFlag)
    } catch (e: Exception) {
    }
}

/**
 * True ORs the bit in and false clears it; below M a vendor-specific bit replaces the platform
 * flag.
 */
private fun setLightStatusBarIcon(activity: Activity, lightMode: Boolean) {
    val window = activity.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val vis = window.decorView.systemUiVisibility
    window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (lightMode) vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    } else {
        if (lightMode) vis or SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT else vis and SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT.inv()
    }
}
