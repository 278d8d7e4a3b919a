package app.scoreboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.elocho.snooker.data.model.SnookerTableSize

/** A snooker ball is 52.5 mm across. */
private const val BALL_DIAMETER_MM = 52.5f

/** What the overlay draws over the table art. */
data class TableOverlayState(val showBalls: Boolean = true)

/** A ball on the table: x along the length and y across the width, each 0 to 1 of the playing area. */
data class SpatialBall(val x: Float, val y: Float, val color: Color)

/**
 * Draws each ball at its place on the playing area, which fills [canvasSize]; a ball keeps its
 * real size against the length of a table of [tableSize].
 */
fun DrawScope.drawTableOverlay(
    canvasSize: Size,
    tableSize: SnookerTableSize,
    overlayState: TableOverlayState,
    balls: List<SpatialBall>,
) {
    if (!overlayState.showBalls) return
    val radius = canvasSize.width * BALL_DIAMETER_MM / tableSize.playingLengthMm / 2f
    balls.forEach { ball ->
        drawCircle(ball.color, radius, Offset(ball.x * canvasSize.width, ball.y * canvasSize.height))
    }
}
