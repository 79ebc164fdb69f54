/*
 * Contract returning a notch height for a Context, zero when none is found.
 */
package zalridex.notch

import android.content.Context

interface NotchScreen {

    fun getHeight(context: Context): Int

}
