package zalridex.notch

import android.content.Context

// OPPO's system feature for notch screens
private const val NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism"

class Oppo : NotchScreen {
    override fun getHeight(context: Context): Int {
        // The height is fixed at 80 px whenever the feature exists; otherwise 0 means no notch.
        return if (context.packageManager.hasSystemFeature(NOTCH_FEATURE)) {
            // notch height is 80px
            80
        } else {
            0
        }
    }
}
