package testutil

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas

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
