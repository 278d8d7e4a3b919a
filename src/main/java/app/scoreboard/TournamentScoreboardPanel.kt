/*
 * Draws a tournament bracket scoreboard in Compose, using two colour palettes, a composition local
 * that carries the active palette, two font families and a pixel-to-sp helper.
 * TournamentScoreboardPanel picks a palette from its dark flag and provides it. BracketContent,
 * BracketLegend and BracketMatchCard then read their colours from LocalScoreboardColors instead of
 * taking them as parameters, so outside that provider they fall back to the light palette.
 * BracketMatchCard works out every dimension in pixels from a measured CardSize and turns them
 * back into dp or sp through LocalDensity.
 */
package app.scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.components.ScoreboardTheme
import localization.TvText
import localization.tvString
import math.MathHelpers
import com.snookerpilot.tv.R

/**
 * Palette used when dark is false, and also the default of LocalScoreboardColors when no provider
 * is present; it mixes theme values with fixed ARGB colours.
 */
val lightColors = BracketColors(
    accent                = ScoreboardTheme.accent,
    outline               = Color(0xFF7295AB),
    text                  = ScoreboardTheme.contrast,
    mutedText             = Color(0xFFBBCAD3),
    live                  = Color(0xFF68D69B),
    background            = ScoreboardTheme.base,
    cardBackground        = Color(0xFF102F43),
    currentCardBackground = Color(0xFF183F53),
)

/**
 * Every field comes from ScoreboardTheme, but the roles are swapped compared with the light
 * palette: accent takes the theme base and background takes the theme contrast.
 */
val darkColors = BracketColors(
    accent                = ScoreboardTheme.base,
    outline               = ScoreboardTheme.outline,
    text                  = ScoreboardTheme.bodyText,
    mutedText             = ScoreboardTheme.outline,
    live                  = ScoreboardTheme.highlight,
    background            = ScoreboardTheme.contrast,
    cardBackground        = ScoreboardTheme.surface,
    currentCardBackground = ScoreboardTheme.surfaceVariant,
)

/**
 * As a static local, replacing the provided palette recomposes the whole subtree under the
 * provider, not only the composables that read it.
 */
val LocalScoreboardColors = staticCompositionLocalOf { lightColors }

/**
 * The condensed bold family sets player names, scores and the race-to label; the medium family
 * sets card headers and legends.
 */
val condensedBoldFont = FontFamily(Font(R.font.barlow_condensed_bold, FontWeight.Bold))
val mediumFont = FontFamily(Font(R.font.barlow_semi_condensed_medium, FontWeight.Medium))

/** Converts a size in pixels to sp for this density and font scale. */
fun Density.pxToSp(px: Float) = (px / (fontScale * density)).sp

/**
 * Root entry point: it resolves the palette once, both provides it to descendants and passes it
 * explicitly to the panel content.
 */
@Composable
fun TournamentScoreboardPanel(state: MatchState, modifier: Modifier = Modifier, dark: Boolean = false) {
    val colors = if (dark) darkColors else lightColors
    CompositionLocalProvider(LocalScoreboardColors provides colors) {
        TournamentScoreboardPanelContent(state = state, modifier = modifier, colors = colors)
    }
}

/**
 * Fills all available space with the palette background; BoxWithConstraints exposes the incoming
 * constraints to the body it hosts.
 */
@Composable
fun BracketContent(round: BracketRound, state: MatchState) {
    val colors = LocalScoreboardColors.current

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
    ) {
        BracketContentBody(colors, round, state)
    }
}

/**
 * Wraps the diagram body so that rounds and connectors keep their order in right-to-left locales
 * too.
 */
@Composable
fun BracketDiagram(round: BracketRound, state: MatchState, modifier: Modifier) {
    // Always lay the bracket out left-to-right, whatever the locale's direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        BracketDiagramBody(modifier, round, state)
    }
}

/**
 * A fixed 4dp coloured dot followed by a single-line muted label, spaced 4dp apart and centred
 * vertically.
 */
@Composable
fun BracketLegend(text: String, dotColor: Color, fontSize: TextUnit) {
    val colors = LocalScoreboardColors.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Box(modifier = Modifier.size(4.dp).clip(CircleShape).background(dotColor))
        TvText(text, color = colors.mutedText, fontSize = fontSize, fontFamily = mediumFont, maxLines = 1)
    }
}

/**
 * Renders one bracket match as a card with an optional header line and two player rows separated
 * by a divider. Its size is in pixels, and the live frame scores in state replace the stored
 * scores when the card is the current match.
 */
@Composable
fun BracketMatchCard(
    match: BracketMatch,
    size: CardSize,
    isCurrent: Boolean,
    state: MatchState,
    modifier: Modifier,
) {
    val colors = LocalScoreboardColors.current
    // All sizes here are pixels derived from the card's measured size.
    val compact = size.height < 54f
    val cardPadding = if (compact) 2f else 7f
    // The header height is 19% of the card height, passed through MathHelpers.limit with 17.
    val headH = if (compact) 0f else MathHelpers.limit(size.height * 0.19f, 17f)
    // Whatever height is left after padding on both sides, the header and the 1px divider is split
    // between the two rows; for example a compact 50px card gives (50 - 4 - 0 - 1) / 2 = 22.5px
    // per row.
    val rowH = (size.height - cardPadding * 2 - headH - 1) / 2
    // The font is the smallest of 77% of the row height, a cap of 30px (25px at widths of 280px or
    // less) and 13% of the width; for a 200px wide card with 22.5px rows that is min(17.3, 25, 26)
    // = 17.3px.
    val activeFont = minOf(rowH * 0.77f, minOf(if (size.width > 280f) 30f else 25f, size.width * 0.13f))
    val density = LocalDensity.current
    val round = state.bracket
    // True only when the match's round equals the bracket's roundCount; such cards are labelled
    // FINAL instead of with a match number.
    val isFinalRound = round != null && match.round == round.roundCount
    // Scores can be null, and the score cells then show a dash.
    val scoreA = if (isCurrent) state.player1Frames else match.player1Score
    val scoreB = if (isCurrent) state.player2Frames else match.player2Score
    // Precedence runs current, complete (a winner is set), paused, ready (both player ids set),
    // then upcoming; the key is localised through tvString.
    val status = tvString(when {
        isCurrent -> "CURRENT"
        match.winnerId != null -> "COMPLETE"
        match.status == "paused" -> "PAUSED"
        match.player1Id != null && match.player2Id != null -> "READY"
        else -> "UPCOMING"
    })
    val shape = RoundedCornerShape(if (compact) 3.dp else 7.dp)
    // Border emphasis goes from the full accent for the current match, to a faded accent for the
    // final round, to a faint outline for undecided matches, to a stronger outline for decided
    // ones.
    val borderColor = when {
        isCurrent -> colors.accent
        isFinalRound -> colors.accent.copy(alpha = 0.80f)
        match.winnerId == null -> colors.outline.copy(alpha = 0.33f)
        else -> colors.outline.copy(alpha = 0.80f)
    }
    Column(
        modifier = modifier
            .testTag("bracket-match-${match.round}-${match.index}")
            .semantics(mergeDescendants = true) {
                // Accessibility text is the label, both names, and then the two scores when a
                // winner exists or the status otherwise; blank parts are dropped, so a null score
                // adds nothing.
                contentDescription = listOf(
                    if (isFinalRound) "FINAL" else "M${match.index + 1}",
                    match.player1Name,
                    match.player2Name,
                    if (match.winnerId != null) "${scoreA ?: ""} ${scoreB ?: ""}" else status,
                ).filter { it.isNotBlank() }.joinToString(" ")
            }
            .clip(shape)
            .background(if (isCurrent) colors.currentCardBackground else colors.cardBackground)
            .border(if (isCurrent) 1.5.dp else 0.6.dp, borderColor, shape)
            .padding(horizontal = with(density) { cardPadding.toDp() }, vertical = with(density) { cardPadding.toDp() }),
        verticalArrangement = Arrangement.Top,
    ) {
        // The header row is laid out only for non-compact cards, whose headH is non-zero.
        if (!compact) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(with(density) { headH.toDp() }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 5px live-coloured dot marks the current match.
                if (isCurrent) Box(Modifier.size(with(density) { 5f.toDp() }).clip(CircleShape).background(colors.live))
                TvText(
                    if (isFinalRound) "FINAL" else "M${match.index + 1} · $status",
                    color = if (isCurrent) colors.live else if (isFinalRound) colors.accent else colors.mutedText,
                    fontSize = density.pxToSp(MathHelpers.atLeast(headH * 0.7f, 8f)),
                    fontFamily = mediumFont,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(start = if (isCurrent) 3.dp else 0.dp),
                )
                // Race-to label at 72% of headH, with no floor, in the accent colour.
                TvText(
                    "FT ${match.raceTo}",
                    color = colors.accent,
                    fontSize = density.pxToSp(headH * 0.72f),
                    fontFamily = condensedBoldFont,
                )
            }
        }
        (1..2).forEach { n ->
            val playerId = if (n == 1) match.player1Id else match.player2Id
            val win = match.winnerId != null && match.winnerId == playerId
            // The winner gets the accent colour, seated players in an undecided match get normal
            // text, and everything else, such as losers and empty slots, is muted.
            val color = if (win) colors.accent else if (match.winnerId == null && playerId != null) colors.text else colors.mutedText
            // An empty slot after round 1, unless the match is a bye, names the match that feeds
            // it: slot n of zero-based match i draws from match 2i+n of the previous round, so
            // slot 2 of index 2 reads "WIN R1 M6" in round 2.
            val playerName = when {
                playerId == null && match.round > 1 && match.status != "bye" ->
                    tvString("WIN R${match.round - 1} M${match.index * 2 + n}")
                // Without a player id the stored name is treated as a localisation key; real
                // player names are shown as they are.
                n == 1 -> if (match.player1Id == null) tvString(match.player1Name) else match.player1Name
                else -> if (match.player2Id == null) tvString(match.player2Name) else match.player2Name
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(with(density) { rowH.toDp() }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Compact cards have no header dot, so a thin live bar at half the row height
                // marks the current match instead.
                if (compact && isCurrent) {
                    Box(
                        Modifier
                            .width(with(density) { 3f.toDp() })
                            .height(with(density) { (rowH * 0.5f).toDp() })
                            .background(colors.live)
                    )
                }
                // The font size is fixed from activeFont and the line height is 95% of the row, so
                // both rows keep the same height as rowH assumed.
                TvText(
                    playerName,
                    color = color,
                    fontSize = density.pxToSp(activeFont),
                    fontWeight = FontWeight.Bold,
                    fontFamily = condensedBoldFont,
                    lineHeight = density.pxToSp(rowH * 0.95f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    shrinkToFit = false,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = if (compact && isCurrent) 2.dp else 0.dp, end = 2.dp),
                )
                // The minimum width of 80% of the font size keeps the score column from collapsing
                // beside long names; a winning or current score is drawn in the accent colour.
                TvText(
                    (if (n == 1) scoreA else scoreB)?.toString() ?: "—",
                    color = if (!win && !isCurrent) colors.text else colors.accent,
                    fontSize = density.pxToSp(activeFont),
                    fontFamily = condensedBoldFont,
                    textAlign = TextAlign.End,
                    lineHeight = density.pxToSp(rowH * 0.95f),
                    maxLines = 1,
                    modifier = Modifier.widthIn(min = with(density) { (activeFont * 0.8f).toDp() }),
                )
            }
            // A 1px divider appears only after the first row; it is the 1px subtracted in the rowH
            // calculation.
            if (n == 1) Divider(thickness = with(density) { 1f.toDp() }, color = colors.outline.copy(alpha = 0.16f))
        }
    }
}
