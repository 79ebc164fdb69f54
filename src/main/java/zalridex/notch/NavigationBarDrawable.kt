/*
 * Wraps a background so it stops height pixels above the bottom edge and paints that bottom strip
 * in one solid color. onBoundsChange shrinks the wrapped drawable, and draw paints it first, then
 * the strip.
 */
package zalridex.notch

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws the wrapped background above the bottom height pixels, and fills that navigation bar
 * strip with color (0 leaves it clear).
 */
class NavigationBarDrawable(private val drawable: Drawable?, color: Int, private val height: Int) : Drawable() {
    private val paint = Paint().apply { this.color = color }

    override fun onBoundsChange(bounds: Rect) {
        // Example: bounds (0, 0, 320, 480) with height 48 give the wrapped drawable (0, 0, 320,
        // 432).
        drawable?.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom - height)
    }

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
        // Color 0 skips the strip, so the area below the wrapped drawable stays clear.
        if (paint.color != 0) {
            canvas.drawRect(bounds.left.toFloat(), (bounds.bottom - height).toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable?.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
