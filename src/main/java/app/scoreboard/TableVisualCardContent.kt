/*
 * Draws the table card as three layers stacked in the order they are composed: table art stretched
 * over the whole box, a faded logo and website line centered on it, and a canvas on top. The
 * canvas passes its size, the table size, the overlay state and the balls to drawTableOverlay. The
 * branding is sized from the box's measured height, so it scales with the card.
 */
package app.scoreboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.elocho.snooker.data.model.SnookerTableSize
import com.snookerpilot.tv.R
import localization.TvText

@Composable
internal fun ColumnScope.TableVisualCardContent(
    tableSize: SnookerTableSize,
    overlayState: TableOverlayState,
    balls: List<SpatialBall>,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // FillBounds stretches the art without keeping its aspect ratio, so it covers exactly the
        // same area as the full-size overlay canvas.
        Image(
            painter = painterResource(R.drawable.snooker_table),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .testTag("tv-table-art"),
            contentScale = ContentScale.FillBounds,
        )
        // BoxWithConstraints supplies maxHeight, which sizes both the logo and the text below. At
        // 400 dp, for example, the logo is 136 dp tall and the text is 18 sp.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(fraction = 0.40f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.snookerpilot_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.34f * this@BoxWithConstraints.maxHeight)
                        .alpha(alpha = 0.22f)
                        .testTag("table-brand-logo"),
                    contentScale = ContentScale.Fit,
                )
                TvText(
                    text = "TableBrand.example",
                    modifier = Modifier.testTag("table-brand-website"),
                    fontFamily = ScoreboardColors.BarlowSemiBold,
                    fontSize = (this@BoxWithConstraints.maxHeight.value * 0.045f).sp,
                    color = Color.White.copy(alpha = 0.46f),
                    maxLines = 1,
                    localize = false,
                )
            }
        }
        // Composed last, so the overlay draws above both the table art and the branding.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawTableOverlay(
                canvasSize = size,
                tableSize = tableSize,
                overlayState = overlayState,
                balls = balls,
            )
        }
    }
}
