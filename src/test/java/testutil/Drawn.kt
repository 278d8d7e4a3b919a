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

/** Draws the activity's window on the canvas that [canvasOn] makes over a bitmap of the window's size. */
private fun <C : Canvas> ComponentActivity.drawWindowOn(canvasOn: (Bitmap) -> C): C {
    val view = window.decorView
    return canvasOn(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
}

/** Draws the activity's window on Robolectric's recording canvas and hands back what it recorded. */
fun ComponentActivity.drawWindow(): ShadowCanvas = shadowOf(drawWindowOn(::Canvas))

/** The circles drawn in the activity's window, in drawing order. */
fun ComponentActivity.drawnCircles(): List<ShadowCanvas.CirclePaintHistoryEvent> =
    drawWindow().let { canvas -> List(canvas.circlePaintHistoryCount) { canvas.getDrawnCircle(it) } }

/** The colours of the rectangles drawn in the activity's window, taken as each is drawn. */
fun ComponentActivity.drawnRectColors(): List<Int> {
    val colors = mutableListOf<Int>()
    drawWindowOn { bitmap ->
        object : Canvas(bitmap) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                colors += paint.color
            }
        }
    }
    return colors
}

/** The colours of each radial gradient that fills a rounded shape in the activity's window. */
fun ComponentActivity.drawnGradients(): List<List<Int>> {
    val gradients = mutableListOf<List<Int>>()
    drawWindowOn { bitmap ->
        object : Canvas(bitmap) {
            override fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, paint: Paint) {
                (paint.shader as? RadialGradient)?.let { shader ->
                    gradients += ReflectionHelpers.getField<LongArray>(shader, "mColorLongs").map { Color.toArgb(it) }
                }
            }
        }
    }
    return gradients
}
