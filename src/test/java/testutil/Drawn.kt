package testutil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import androidx.activity.ComponentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.ReflectionHelpers

/** Draws the activity's window on Robolectric's recording canvas and hands back what it recorded. */
fun ComponentActivity.drawWindow(): ShadowCanvas {
    val view = window.decorView
    val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
    view.draw(canvas)
    return shadowOf(canvas)
}

/** The circles drawn in the activity's window, in drawing order. */
fun ComponentActivity.drawnCircles(): List<ShadowCanvas.CirclePaintHistoryEvent> =
    drawWindow().let { canvas -> List(canvas.circlePaintHistoryCount) { canvas.getDrawnCircle(it) } }

/** The colours of the rectangles drawn in the activity's window, taken as each is drawn. */
fun ComponentActivity.drawnRectColors(): List<Int> {
    val colors = mutableListOf<Int>()
    val view = window.decorView
    val canvas = object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            colors += paint.color
        }
    }
    view.draw(canvas)
    return colors
}

/** The colours of each radial gradient that fills a rounded shape in the activity's window. */
fun ComponentActivity.drawnGradients(): List<List<Int>> {
    val gradients = mutableListOf<List<Int>>()
    val view = window.decorView
    val canvas = object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
        override fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, paint: Paint) {
            (paint.shader as? RadialGradient)?.let { shader ->
                gradients += ReflectionHelpers.getField<LongArray>(shader, "mColorLongs").map { Color.toArgb(it) }
            }
        }
    }
    view.draw(canvas)
    return gradients
}
