/*
 * Screen chrome: a full-width bar holding a single back button that runs the given callback, and a
 * box that pads any content by 48 dp at the sides and 24 dp above and below.
 */
package app.scoreboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import localization.TvIcon

/** A bar whose back arrow calls [onNavigateBack]. */
@Composable
fun BackNavigationBar(onNavigateBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(16.dp)) {
        IconButton(onClick = onNavigateBack) {
            // The auto-mirrored arrow flips to point right in right-to-left layouts.
            TvIcon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = ScoreboardColors.Text)
        }
    }
}

/** The padded frame of a screen's content. */
@Composable
fun ScreenContainer(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 48.dp, vertical = 24.dp)) {
        content()
    }
}
