/*
 * Renders the bundled logo drawable as one image with its height fixed to the given value.
 */
package ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.snookerpilot.tv.R

/**
 * Brand logo, fitted into the given [height] while keeping the image's aspect ratio.
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
) {
    // ContentScale.Fit scales the drawable uniformly to lie inside its bounds, so the logo is
    // letterboxed rather than cropped or stretched.
    Image(
        painter = painterResource(R.drawable.snookerpilot_logo),
        contentDescription = "Snooker Pilot Logo",
        modifier = modifier
            .height(height)
            .heightIn(max = height),
        contentScale = ContentScale.Fit
    )
}
