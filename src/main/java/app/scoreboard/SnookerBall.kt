/*
 * Draws a scoring ball as a circle filled with a three-stop radial gradient and tags it with its
 * action's name so tests can find it. Also builds the dark dialog colour scheme from the
 * scoreboard palette.
 */
package app.scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

/** One of the seven coloured balls, shaded from a light centre to a dark edge. */
@Composable
fun SnookerBall(action: ScoreAction, size: Dp) {
    // Each list runs from the highlight at the centre to the shade at the rim. BLACK and every
    // action not listed, which includes the free ball, the error and the fouls, fall to the black
    // gradient.
    val colors = when (action) {
        ScoreAction.RED -> listOf(Color(0xFFF25460), Color(0xFFC8202A), Color(0xFF7C0F18))
        ScoreAction.YELLOW -> listOf(Color(0xFFFFE893), Color(0xFFE5C13B), Color(0xFF8A6D10))
        ScoreAction.GREEN -> listOf(Color(0xFF56C76C), Color(0xFF1E7C2E), Color(0xFF0B3711))
        ScoreAction.BROWN -> listOf(Color(0xFFB57546), Color(0xFF79451E), Color(0xFF34200E))
        ScoreAction.BLUE -> listOf(Color(0xFF6D9DEC), Color(0xFF1B53B0), Color(0xFF08234E))
        ScoreAction.PINK -> listOf(Color(0xFFFFC0D4), Color(0xFFE37FA0), Color(0xFF7A2C49))
        else -> listOf(Color(0xFF5C5C68), Color(0xFF16161E), Color.Black)
    }
    // With no centre or radius given, the gradient spreads over the whole box, so the shading
    // scales with size.
    Box(
        Modifier
            .size(size)
            .background(Brush.radialGradient(colors), CircleShape)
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
