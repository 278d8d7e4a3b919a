package ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Light TV colours: dark navy and white for text, orange for focus, red for primary actions. */
object TvPalette {
    val primary = Color(0xFF12324A)
    val surface = Color(0xFFFFFFFF)
    val primaryContainer = Color(0xFFD6E4EE)
    val secondary = Color(0xFFFFC58F)
    val surfaceVariant = Color(0xFFE3E7EB)
    val onSurface = Color(0xFF101820)
    val background = Color(0xFFF4F1EA)
    val onSurfaceVariant = Color(0xFF55616C)
    val error = Color(0xFFB3261E)
    val errorContainer = Color(0xFFF9DEDC)
    val outlineVariant = Color(0xFFC4CBD2)
    val active = Color(0xFFB8500A)
    val statusContent = Color(0xFF1E6B3A)
    val statusBackground = Color(0xFFDDF3E4)
}

/** The scoreboard's brand palette. */
object ScoreboardTheme {
    val accent = Color(0xFFFF7A00)
    val contrast = Color(0xFFFFF6E7)
    val base = Color(0xFF071D2D)
    val outline = Color(0xFF6B7F8C)
    val bodyText = Color(0xFF0F2030)
    val highlight = Color(0xFF1E8A4C)
    val surface = Color(0xFFFFFFFF)
    val surfaceVariant = Color(0xFFF2E3CF)
}

/** How much room the TV layout has: compact puts page headers on one row. */
data class TvLocalizationConfig(val isCompact: Boolean = false, val maxWidth: Dp = Dp.Infinity)

val LocalTvLocalizationConfig = staticCompositionLocalOf { TvLocalizationConfig() }

@Composable
fun TvMaterialTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme, content = content)
}
