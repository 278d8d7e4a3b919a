/*
 * Building blocks for the broadcast scoreboard, laid out in canvas units that are multiplied by a
 * scale factor into dp and sp, so one layout can be drawn at any size. label draws single lines of
 * text, and playerRow, scoreTable and frameStrip build on it to show names, frames and points read
 * from a MatchState on dark rounded cards. table hands the balls to the table card. None of these
 * keep state, so every value comes from their arguments.
 */
package app.scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elocho.snooker.data.model.SnookerTableSize

/** Places a box of w by h canvas units at x, y, all times scale. */
fun positioned(x: Int, y: Int, scale: Float, w: Int, h: Int): Modifier =
    Modifier
        .offset((x * scale).dp, (y * scale).dp)
        .size((w * scale).dp, (h * scale).dp)

/** [text] centred in a slot of [width] characters, cut to the slot when longer. */
fun centeredInSlot(width: Int, text: String): String {
    // Text longer than the slot is cut first, so the padding below never lengthens it. A width of
    // 0 gives an empty string.
    val shown = text.take(width)
    // Half the spare room goes before the text, rounded down, and the rest after. With width 10
    // and "ABC", padStart(6) gives three spaces then ABC, and padEnd(10) adds four more.
    return shown.padStart((width + shown.length) / 2).padEnd(width)
}

/**
 * The box has no content, so its size comes only from the modifier. scoreTable gives it the full
 * width and a height of 1 dp.
 */
@Composable
fun divider(modifier: Modifier, color: Color) {
    Box(modifier.background(color))
}

/** One line of text; sp and letterSpacing are in canvas units. */
@Composable
fun label(
    text: String,
    sp: Float,
    scale: Float,
    modifier: Modifier = Modifier,
    color: Color = ScoreboardColors.Text,
    letterSpacing: Float = 0f,
    center: Boolean = true,
    bold: Boolean = false,
) {
    // Both sizes scale the same way. sp 44 at scale 0.5 gives 22.sp. With one line and no
    // wrapping, text that is too wide is clipped rather than moved to a second line.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = (sp * scale).sp,
        fontFamily = if (bold) ScoreboardColors.BarlowBlack else ScoreboardColors.BarlowSemiBold,
        letterSpacing = (letterSpacing * scale).sp,
        textAlign = if (center) TextAlign.Center else TextAlign.Start,
        maxLines = 1,
        softWrap = false,
    )
}

/**
 * One player's name, frames won and frame score; side 2 mirrors side 1 so both scores face the
 * timer. A dot marks the player at the table while the frame is active.
 */
@Composable
fun playerRow(
    match: MatchState,
    side: Int,
    activeFrame: Boolean,
    scale: Float,
    modifier: Modifier,
    scoreFontSp: Float,
    frameIndex: Int,
) {
    // Any side other than 1 reads player 2's fields.
    val name = if (side == 1) match.player1Name else match.player2Name
    val frames = if (side == 1) match.player1Frames else match.player2Frames
    val score = if (side == 1) match.scoreA else match.scoreB
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy((16 * scale).dp),
    ) {
        // The score is built once so it can be placed at either end. Side 2 puts it first, side 1
        // last, and any other side leaves it out.
        val scoreLabel = @Composable {
            label(score.toString(), scoreFontSp, scale, color = ScoreboardColors.Dark, bold = true)
        }
        if (side == 2) scoreLabel()
        // Weight 1 gives the name column all the width that the score and spacing leave.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = if (side == 1) Alignment.Start else Alignment.End,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // atTable holds one player, so at most one of the two rows shows the dot.
                if (activeFrame && match.atTable == side) {
                    Box(Modifier.size((16 * scale).dp).background(ScoreboardColors.Brand, CircleShape))
                    Spacer(Modifier.width((10 * scale).dp))
                }
                label(name.uppercase(), 44f, scale, color = ScoreboardColors.Dark, bold = true)
            }
            // The 2 units of letter spacing are scaled inside label like the font size.
            label("FRAMES $frames", 24f, scale, color = ScoreboardColors.Slate, letterSpacing = 2f)
        }
        if (side == 1) scoreLabel()
    }
}

/** The live table: the table card drawing the balls on a table of the given size. */
@Composable
fun table(balls: List<SpatialBall>, tableSize: SnookerTableSize, modifier: Modifier) {
    Column(modifier) {
        // A fresh TableOverlayState has showBalls true, so the balls are always drawn here.
        TableVisualCardContent(tableSize = tableSize, overlayState = TableOverlayState(), balls = balls)
    }
}

/** Both players with their frames and the points of the frame in play. */
@Composable
fun scoreTable(match: MatchState, scale: Float, modifier: Modifier, style: ScoreStyle) {
    // The background is set before the padding, so the 24 units of padding sit inside the dark
    // card.
    Column(
        modifier = modifier
            .background(ScoreboardColors.Dark, RoundedCornerShape((25 * scale).dp))
            .padding((24 * scale).dp),
        verticalArrangement = Arrangement.spacedBy((12 * scale).dp),
    ) {
        Row(Modifier.fillMaxWidth()) {
            // Weights of 1, 0.5 and 0.5 give the name half the row and each number a quarter. The
            // player rows below use the same weights, so their values line up under these
            // headings.
            label("PLAYER", 19f, scale, Modifier.weight(1f), ScoreboardColors.SoftText, 2f, center = false)
            label("FRAMES", 19f, scale, Modifier.weight(0.5f), ScoreboardColors.SoftText, 2f)
            label("POINTS", 19f, scale, Modifier.weight(0.5f), ScoreboardColors.SoftText, 2f)
        }
        // A divider comes before each player, so one line separates the headings from player 1 and
        // another separates player 1 from player 2.
        listOf(
            Triple(match.player1Name, match.player1Frames, match.scoreA),
            Triple(match.player2Name, match.player2Frames, match.scoreB),
        ).forEach { (name, frames, points) ->
            divider(Modifier.fillMaxWidth().height(1.dp), ScoreboardColors.Muted)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                label(name.uppercase(), 30f, scale, Modifier.weight(1f), center = false, bold = true)
                // Frames and points use half the broadcast size. A broadcastSp of 80 gives 40
                // units, which label then multiplies by scale.
                label(frames.toString(), style.broadcastSp / 2, scale, Modifier.weight(0.5f), ScoreboardColors.Highlight, bold = true)
                label(points.toString(), style.broadcastSp / 2, scale, Modifier.weight(0.5f), bold = true)
            }
        }
    }
}

/** Whether the frame is in play and, while frames remain after this one, that the match goes on. */
@Composable
fun frameStrip(scale: Float, modifier: Modifier, active: Boolean, scoreStyle: ScoreStyle, showMatch: Boolean) {
    // SpaceBetween pushes the status to the left edge and the match note to the right. When the
    // note is hidden, the status sits alone at the start.
    Row(
        modifier = modifier
            .background(ScoreboardColors.Dark, RoundedCornerShape((25 * scale).dp))
            .padding(horizontal = (32 * scale).dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The text and its colour both follow active, so a paused frame is always shown in the
        // warning colour.
        label(
            if (active) "FRAME IN PLAY" else "FRAME PAUSED",
            scoreStyle.broadcastSp / 2,
            scale,
            color = if (active) ScoreboardColors.Success else ScoreboardColors.Warning,
            letterSpacing = 2f,
            bold = true,
        )
        // At a third of the broadcast size, the note is smaller than the half-size status beside
        // it.
        if (showMatch) label("MATCH CONTINUES", scoreStyle.broadcastSp / 3, scale, letterSpacing = 2f)
    }
}
