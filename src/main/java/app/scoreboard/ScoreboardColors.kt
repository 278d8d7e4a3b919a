/*
 * Shared font families and colors for the scoreboard UI, used by the match screens and the table
 * card. Each font family wraps a single font file at a single weight.
 */
package app.scoreboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.snookerpilot.tv.R

internal object ScoreboardColors {
    val BarlowExtraBold = FontFamily(
        Font(R.font.barlow_extra_bold, FontWeight.ExtraBold),
    )
    /**
     * Despite its name, this family uses the semi-condensed bold file registered at
     * FontWeight.Bold.
     */
    val BarlowSemiBold = FontFamily(
        Font(R.font.barlow_semi_condensed_bold, FontWeight.Bold),
    )
    val BarlowBlack = FontFamily(
        Font(R.font.barlow_black, FontWeight.Black),
    )

    @Suppress("unused")
    private val Background = Color(0xFF081924)
    val Text = Color(0xFFF6EEE2)
    val Dark = Color(0xFF071722)
    val Highlight = Color(0xFFF56C0D)
    val Muted = Color(0xFF567384)
    val SoftText = Color(0xFFCDCAC2)
    val Slate = Color(0xFF506371)
    val Light = Color(0xFFF7F5EF)
    val Success = Color(0xFF2CE654)
    val Warning = Color(0xFFC84036)
    val Brand = Color(0xFF1FA3D9)
}
