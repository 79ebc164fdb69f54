/*
 * Adds pt to a view's height and sets its top padding to pt a single time, in init if the view is
 * already sized, otherwise on its first pre-draw.
 */
package zalridex.notch

import android.view.View
import android.view.ViewTreeObserver

internal class PaddingAdjustor(private val view: View, private val pt: Int) : ViewTreeObserver.OnPreDrawListener {
    private var adjusted = false

    init {
        if (view.height > 0 && view.width > 0) {
            adjust()
            adjusted = true
        }
    }

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        if (!adjusted) {
            adjust()
        }

        // False here cancels the current frame so the resized layout is drawn next.
        return adjusted
    }

    private fun adjust() {
        val lp = view.layoutParams
        lp.height = pt + view.height
        view.layoutParams = lp
        view.setPadding(view.paddingLeft, pt, view.paddingRight, view.paddingBottom)
    }
}
