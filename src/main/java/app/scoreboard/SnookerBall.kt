package app.scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

/** One of the seven coloured balls, as a filled circle of its colour. */
@Composable
fun SnookerBall(action: ScoreAction, size: Dp) {
    val color = when (action) {
        ScoreAction.RED -> Color(0xFFC8202A)
        ScoreAction.YELLOW -> Color(0xFFE5C13B)
        ScoreAction.GREEN -> Color(0xFF1E7C2E)
        ScoreAction.BROWN -> Color(0xFF79451E)
        ScoreAction.BLUE -> Color(0xFF1B53B0)
        ScoreAction.PINK -> Color(0xFFE37FA0)
        else -> Color(0xFF16161E)
    }
    Box(
        Modifier
            .size(size)
            .background(color, CircleShape)
            .testTag("ball-${action.name}")
    )
}

/** Dark dialogs in the scoreboard palette. */
fun dialogColorScheme(): ColorScheme = darkColorScheme(
    primary = ScoreboardColors.Highlight,
    onPrimary = ScoreboardColors.Dark,
    surface = ScoreboardColors.Dark,
    surfaceContainerHigh = ScoreboardColors.Dark,
    onSurface = ScoreboardColors.Text,
    onSurfaceVariant = ScoreboardColors.SoftText,
)
