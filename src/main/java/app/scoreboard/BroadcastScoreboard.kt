/*
 * Builds a full-screen broadcast scoreboard as a Compose layout drawn on a fixed 1672x941 design
 * canvas and scaled uniformly to whatever space its host gives it. All inputs arrive as plain
 * parameters, with no state held here, so the screen changes only when the caller recomposes it
 * with new values. The match state feeds the player rows, the timer panel's remaining-points and
 * lead figures, the ball layout and the choice between the live table and the tournament panel.
 * The layout runs top to bottom: a header strip with connection status, pair code and frame score,
 * then the scores band, then the table area, and a frame strip at the bottom.
 */
package app.scoreboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elocho.snooker.data.model.SnookerTableSize
import com.snookerpilot.tv.R
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * Returns a lambda with a BoxWithConstraintsScope receiver rather than drawing directly, so it
 * must be invoked inside a BoxWithConstraints, whose maxWidth and maxHeight set the scale. For
 * example, 836x941 dp gives min(0.5, 1.0) = 0.5, an 836x470.5 dp composition centred with empty
 * space above and below. Coordinates passed to positioned are in canvas units alongside scale. The
 * title and status text are uppercased with Locale.ROOT so the result does not depend on the
 * device language. A blank title or pair code falls back to a fixed text or a dash. The frame
 * strip gets showMatch true only while frames remain: frameIndex 0 with a count of 3 gives 1 < 3,
 * true, while frameIndex 2 gives 3 < 3, false.
 */
fun broadcastScoreboardContent(
    title: String,
    connected: Boolean,
    statusText: String,
    pairCode: String,
    frameScore: String,
    hideTable: Boolean,
    matchState: MatchState,
    tableSize: SnookerTableSize,
    scoreStyle: ScoreStyle,
    isActive: Boolean,
    frameIndex: Int,
    gameTimer: String,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    // The layout is authored for a 1672x941 canvas and scaled to fit the available space.
    val scale =
        min(
            maxWidth.value / 1672f,
            maxHeight.value / 941f
        )
    Box(
        modifier =
            Modifier
                .size(
                    width = (1672 * scale).dp,
                    height = (941 * scale).dp
                )
                .align(Alignment.Center)
                .testTag("broadcast-composition"),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = false,
        content = {
            Image(
                painter = painterResource(R.drawable.snookerpilot_logo),
                contentDescription = "Snooker Pilot",
                modifier = positioned(48, 4, scale, 100, 69),
                contentScale = ContentScale.Fit,
            )
            divider(
                modifier = positioned(171, 20, scale, 1, 31),
                color = ScoreboardColors.Highlight,
            )
            label(
                text =
                    (if (title.isBlank()) "SNOOKER PILOT" else title)
                        .uppercase(locale = Locale.ROOT),
                sp = 30f,
                scale = scale,
                modifier = positioned(198, 15, scale, 600, 39),
                letterSpacing = 2f,
                center = false,
            )
            Box(
                modifier =
                    positioned(1182, 26, scale, 18, 18)
                        .background(
                            color =
                                (
                                    if (connected) {
                                        // The brand colour on the 18-unit status dot matches the
                                        // brand colour used for the CONNECTED label next to it.
                                        // Both switch together on the same connected flag.
                                        ScoreboardColors.Brand
                                    } else {
                                        // When disconnected, the dot turns to the warning colour,
                                        // but the label beside it uses the highlight colour. The
                                        // label shows statusText, or WAITING when statusText is
                                        // blank.
                                        ScoreboardColors.Warning
                                    }
                                ),
                            shape = CircleShape
                        ),
            )
            label(
                text =
                    if (connected) {
                        "CONNECTED"
                    } else {
                        (if (statusText.isBlank()) "WAITING" else statusText)
                            .uppercase(locale = Locale.ROOT)
                    },
                sp = 23f,
                scale = scale,
                modifier = positioned(1208, 22, scale, 139, 29),
                color = if (connected) ScoreboardColors.Brand else ScoreboardColors.Highlight,
                letterSpacing = 1f,
            )
            divider(
                modifier = positioned(1353, 20, scale, 1, 31),
                color = ScoreboardColors.Highlight,
            )
            label(
                text =
                    "PAIR ${if (pairCode.isBlank()) "—" else pairCode}",
                sp = 25f,
                scale = scale,
                modifier = positioned(1383, 22, scale, 148, 31),
            )
            divider(
                modifier = positioned(1538, 20, scale, 1, 31),
                color = ScoreboardColors.Highlight,
            )
            label(
                text = centeredInSlot(5, frameScore),
                sp = 30f,
                scale = scale,
                modifier = positioned(1564, 19, scale, 77, 35),
            )
            Box(
                modifier =
                    positioned(24, 74, scale, 1624, 199)
                        .clip(RoundedCornerShape((25 * scale).dp))
                        .background(
                            color = ScoreboardColors.Light,
                        )
                        .testTag("broadcast-scores"),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
                content = {
                    playerRow(
                        match = matchState,
                        side = 1,
                        activeFrame = isActive,
                        scale = scale,
                        modifier =
                            Modifier
                                .offset((24 * scale).dp, (10 * scale).dp)
                                .size(
                                    width = (606 * scale).dp,
                                    height = (179 * scale).dp
                                ),
                        scoreFontSp = scoreStyle.broadcastSp,
                        frameIndex = frameIndex,
                    )
                    playerRow(
                        match = matchState,
                        side = 2,
                        activeFrame = isActive,
                        scale = scale,
                        modifier =
                            Modifier
                                .offset((1007 * scale).dp, (10 * scale).dp)
                                .size(
                                    width = (588 * scale).dp,
                                    height = (179 * scale).dp
                                ),
                        scoreFontSp = scoreStyle.broadcastSp,
                        frameIndex = frameIndex,
                    )
                    divider(
                        modifier = positioned(645, 11, scale, 1, 177),
                        color = ScoreboardColors.Muted,
                    )
                    divider(
                        modifier = positioned(990, 11, scale, 1, 177),
                        color = ScoreboardColors.Muted,
                    )
                    Box(
                        modifier = positioned(672, 10, scale, 291, 171),
                        contentAlignment = Alignment.TopStart,
                        propagateMinConstraints = false,
                        content = {
                            label(
                                text = "GAME TIMER",
                                sp = 19f,
                                scale = scale,
                                modifier = Modifier.align(Alignment.TopCenter),
                                color = ScoreboardColors.Success,
                                letterSpacing = 3f,
                            )
                            label(
                                text = gameTimer,
                                sp = 57f,
                                scale = scale,
                                modifier =
                                    Modifier.align(Alignment.TopCenter).padding(
                                        top = (18 * scale).dp
                                    ),
                                color = ScoreboardColors.Success,
                                bold = true,
                            )
                            divider(
                                modifier = positioned(0, 96, scale, 291, 1),
                                color = ScoreboardColors.Muted,
                            )
                            divider(
                                modifier = positioned(152, 113, scale, 1, 56),
                                color = ScoreboardColors.Muted,
                            )
                            Column(
                                modifier = positioned(0, 108, scale, 151, 62),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                content = {
                                    label(
                                        text = "REMAINING",
                                        sp = 17f,
                                        scale = scale,
                                        color = ScoreboardColors.Success,
                                        letterSpacing = 2f,
                                    )
                                    label(
                                        text = matchState.remainingPoints.toString(),
                                        sp = 40f,
                                        scale = scale,
                                        color = ScoreboardColors.Success,
                                        bold = true,
                                    )
                                }
                            )
                            Column(
                                modifier = positioned(163, 108, scale, 128, 62),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                content = {
                                    label(
                                        text = "AHEAD",
                                        sp = 17f,
                                        scale = scale,
                                        color = ScoreboardColors.Success,
                                        letterSpacing = 2f,
                                    )
                                    label(
                                        text = abs(matchState.scoreA - matchState.scoreB).toString(),
                                        sp = 40f,
                                        scale = scale,
                                        color = ScoreboardColors.Success,
                                        bold = true,
                                    )
                                }
                            )
                        },
                    )
                }
            )
            // The tournament panel replaces the live table when the table is hidden or the match is decided.
            if (hideTable || matchState.winner != null) {
                // A decided match (winner not null) shows this panel even when hideTable is false.
                // The panel covers the whole band from x 24 to 1648 and y 294 to 749, the same
                // area the table and score table share otherwise. The LIVE TABLE header, ball
                // layout and score table are then all left out.
                TournamentScoreboardPanel(
                    state = matchState,
                    modifier = positioned(24, 294, scale, 1624, 455),
                )
            } else {
                // The header row ends at y 308, just above the table's top edge at 309, so it sits
                // directly over the table. The dot size and the gap after it are scaled by hand
                // because they use plain Modifier sizes rather than positioned.
                Row(
                    modifier =
                        positioned(49, 279, scale, 500, 29),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Box(
                            modifier =
                                Modifier
                                    .size((18 * scale).dp)
                                    .background(
                                        color =
                                            ScoreboardColors.Brand,
                                        shape = CircleShape
                                    ),
                        )
                        Spacer(Modifier.width((12 * scale).dp))
                        label(
                            text = "LIVE TABLE",
                            sp = 26f,
                            scale = scale,
                            letterSpacing = 1f,
                        )
                    }
                )
                // Draws the balls from the match state on a table shaped by tableSize, within
                // 980x433 canvas units starting at x 95. The test tag lets UI tests find the table
                // only in this non-tournament branch.
                table(
                    balls = matchState.balls,
                    tableSize = tableSize,
                    modifier =
                        positioned(95, 309, scale, 980, 433)
                            .testTag("broadcast-table"),
                )
                // Fills the right-hand part of the same 294 to 749 band with the score table,
                // starting at x 1064 and 584 units wide. It receives the same scoreStyle whose
                // broadcastSp sizes the player-row scores above.
                scoreTable(
                    match = matchState,
                    scale = scale,
                    modifier = positioned(1064, 294, scale, 584, 455),
                    style = scoreStyle,
                )
            }
            frameStrip(
                scale = scale,
                modifier = positioned(24, 776, scale, 1624, 138),
                active = isActive,
                scoreStyle = scoreStyle,
                showMatch =
                    frameIndex + 1 < FrameCounter.count(
                        matchState
                    ),
            )
        },
    )
}
