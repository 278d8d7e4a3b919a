/*
 * Defines the shared visual language for the TV screens: font families, a light Material color
 * scheme built from TvPalette, and a theme wrapper that forces keyboard input mode so
 * remote-control focus is drawn. The composables below (action button, page header, section title,
 * status chip, empty state) all draw their colors from TvPalette directly rather than from the
 * scheme. TvActionButton derives its look from one interaction source, so focus, hover and press
 * change the background, label color and border together. TvPageHeader reads
 * LocalTvLocalizationConfig to choose between a stacked compact layout and a single-row layout,
 * and reuses TvActionButton for its Back control.
 */
package ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.snookerpilot.tv.R
import localization.TvIcon
import localization.TvText

/**
 * The regular file is declared without a weight, so it serves as the Normal face; together with
 * Medium, SemiBold and Bold this gives four faces, and text styles asking for any other weight are
 * resolved against these four by Compose's font matching.
 */
val plusJakartaSans =
    FontFamily(
        Font(R.font.plus_jakarta_sans_regular),
        Font(R.font.plus_jakarta_sans_medium, weight = FontWeight.Medium),
        Font(R.font.plus_jakarta_sans_semi_bold, weight = FontWeight.SemiBold),
        Font(R.font.plus_jakarta_sans_bold, weight = FontWeight.Bold),
    )

/**
 * Declares only the bold face, so this family is meant for bold display text.
 */
val barlowCondensed =
    FontFamily(
        Font(R.font.barlow_condensed_bold, weight = FontWeight.Bold),
    )

/**
 * Several content roles reuse a strong palette color instead of a contrasting light one:
 * onPrimaryContainer is primary, onErrorContainer is error and onSecondary is primary, so text on
 * those containers takes the container's accent hue.
 */
val colorScheme = lightColorScheme(
    primary = TvPalette.primary,
    onPrimary = TvPalette.surface,
    primaryContainer = TvPalette.primaryContainer,
    onPrimaryContainer = TvPalette.primary,
    secondary = TvPalette.secondary,
    onSecondary = TvPalette.primary,
    secondaryContainer = TvPalette.surfaceVariant,
    onSecondaryContainer = TvPalette.onSurface,
    background = TvPalette.background,
    onBackground = TvPalette.onSurface,
    surface = TvPalette.surface,
    onSurface = TvPalette.onSurface,
    surfaceVariant = TvPalette.surfaceVariant,
    onSurfaceVariant = TvPalette.onSurfaceVariant,
    error = TvPalette.error,
    onError = TvPalette.surface,
    errorContainer = TvPalette.errorContainer,
    onErrorContainer = TvPalette.error,
    outline = TvPalette.onSurfaceVariant,
    outlineVariant = TvPalette.outlineVariant,
)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TvLightTheme(content: @Composable () -> Unit) {
    // Captured during composition because requestInputMode has to be called from the coroutine in
    // the effect, not read there.
    val inputModeManager = LocalInputModeManager.current
    // Switch to keyboard input mode once so remote navigation shows focus.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recomposition does not repeat the request; it runs again only if this
        // theme leaves and re-enters the composition.
        inputModeManager.requestInputMode(InputMode.Keyboard)
    }
    // Read here, before TvMaterialTheme is entered, so the typography passed on is the one in
    // effect at this call site, not anything set inside TvMaterialTheme.
    val typography = MaterialTheme.typography
    TvMaterialTheme {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content,
        )
    }
}

@Composable
fun TvActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    selected: Boolean = false,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    isPrimary: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
    emphasized: Boolean = true,
) {
    // A caller-supplied source lets outside code observe or drive this button's interactions;
    // otherwise one is remembered per call site so focus and press state survive recomposition.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // Focus comes from D-pad navigation and hover from a pointer; both are treated the same for
    // styling.
    val active = focused || hovered
    // The first matching branch wins, so disabled beats pressed, which beats selected, then
    // active, isPrimary and highlighted; for example a selected button that gains focus keeps the
    // primary background, and a focused primary button shows the active color, not errorContainer.
    // The change fades over 130 ms.
    val background by animateColorAsState(
        targetValue = when {
            !enabled -> TvPalette.surfaceVariant
            pressed -> TvPalette.secondary
            selected -> TvPalette.primary
            active -> TvPalette.active
            isPrimary -> TvPalette.errorContainer
            highlighted -> TvPalette.secondary
            else -> TvPalette.surface
        },
        animationSpec = tween(130),
        label = "tv-button-state",
    )
    // Not animated, so the label and icon color switch instantly while the background is still
    // fading; selected and active share the surface color so text stays readable on the dark
    // fills.
    val contentColor = when {
        !enabled -> TvPalette.onSurfaceVariant
        pressed -> TvPalette.primary
        selected || active -> TvPalette.surface
        isPrimary -> TvPalette.error
        else -> TvPalette.primary
    }

    Button(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics { this.selected = selected },
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(
            width = if (active) 3.dp else 1.dp,
            color = when {
                // Unlike the background, active is checked before selected here, so a focused
                // selected button gets the secondary ring at 3 dp, making the focus position
                // visible even on the current choice.
                active -> TvPalette.secondary
                selected -> TvPalette.primary
                highlighted -> TvPalette.secondary
                else -> TvPalette.outlineVariant
            },
        ),
        colors = ButtonDefaults.buttonColors(
            containerColor = background,
            contentColor = contentColor,
            disabledContainerColor = TvPalette.surfaceVariant,
            disabledContentColor = TvPalette.onSurfaceVariant,
        ),
        contentPadding = PaddingValues(
            horizontal = 18.dp,
            vertical = 12.dp,
        ),
        interactionSource = source,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon and its gap are emitted only when an icon is given, so text-only buttons
            // have no leading space.
            icon?.let {
                TvIcon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (emphasized) contentColor else TvPalette.onSurface,
                )
                // An empty fixed-width Row acts as an 8 dp spacer between icon and label.
                Row(Modifier.width(8.dp)) {}
            }
            Text(text = text)
        }
    }
}

@Composable
fun TvPageHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    val configuration = LocalTvLocalizationConfig.current
    // Compact stacks a small title row above the subtitle and action, with back as an icon-only
    // button. Non-compact puts everything on one row with a labelled Back button.
    if (configuration.isCompact) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Surface(shape = RoundedCornerShape(10.dp), color = TvPalette.primary) {
                    TvIcon(Icons.Outlined.PlayArrow, contentDescription = null, modifier = Modifier.padding(8.dp), tint = TvPalette.surface)
                }
                // Weight 1f lets the title take all spare width, pushing the back button to the
                // row's end.
                TvText(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, color = TvPalette.onSurface)
                IconButton(onClick = onBack) {
                    TvIcon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null, tint = TvPalette.onSurface)
                }
            }
            // In compact mode the subtitle is dropped entirely when the available width is under
            // 480 dp, for example 400 dp shows only the title row and action.
            if (configuration.maxWidth >= 480.dp) {
                TvText(subtitle, style = MaterialTheme.typography.bodyMedium, color = TvPalette.onSurfaceVariant)
            }
            action?.invoke()
        }
    } else {
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Surface(shape = RoundedCornerShape(12.dp), color = TvPalette.primary) {
                TvIcon(Icons.Outlined.PlayArrow, contentDescription = null, modifier = Modifier.padding(10.dp), tint = TvPalette.surface)
            }
            // The weighted column absorbs the spare width so the action and Back button sit at the
            // right edge; the subtitle is capped at two lines and ellipsized.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                TvText(title, style = MaterialTheme.typography.headlineLarge, color = TvPalette.onSurface)
                TvText(
                    subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TvPalette.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Placed before the Back button, so Back is always the last item in the row whether or
            // not an action is given.
            action?.invoke()
            TvActionButton(
                text = "Back",
                onClick = onBack,
                icon = Icons.AutoMirrored.Outlined.ArrowBack,
            )
        }
    }
}

@Composable
fun TvSectionTitle(title: String, subtitle: String? = null) {
    // spacedBy adds the 6 dp gap only between present children, so a null subtitle leaves no
    // trailing space.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        TvText(title, style = MaterialTheme.typography.titleLarge, color = TvPalette.onSurface)
        subtitle?.let { TvText(it, style = MaterialTheme.typography.bodyMedium, color = TvPalette.onSurfaceVariant) }
    }
}

@Composable
fun TvStatus(
    text: String,
    contentColor: Color = TvPalette.statusContent,
    background: Color = TvPalette.statusBackground,
    icon: ImageVector? = null,
) {
    Surface(shape = RoundedCornerShape(8.dp), color = background) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is omitted when null; when present it is tinted with the same color as the
            // text so both read as one chip.
            icon?.let { TvIcon(it, contentDescription = null, modifier = Modifier.size(16.dp), tint = contentColor) }
            TvText(text, color = contentColor)
        }
    }
}

@Composable
fun TvEmptyState(
    title: String,
    detail: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    action: (@Composable () -> Unit)? = null,
) {
    // Padding is applied after fillMaxWidth, so the 32 dp inset lies inside the full width rather
    // than adding to it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        icon?.let { TvIcon(it, contentDescription = null, modifier = Modifier.size(48.dp), tint = TvPalette.onSurfaceVariant) }
        TvText(title, style = MaterialTheme.typography.titleLarge, color = TvPalette.onSurface)
        // Only the detail is centered as text; the title relies on the column's horizontal
        // centering, which places the whole text block in the middle without centering its wrapped
        // lines.
        TvText(detail, style = MaterialTheme.typography.bodyLarge, color = TvPalette.onSurfaceVariant, textAlign = TextAlign.Center)
        action?.invoke()
    }
}
