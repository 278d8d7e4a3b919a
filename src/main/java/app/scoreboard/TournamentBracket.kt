package app.scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

data class BracketColors(
    val accent: Color,
    val outline: Color,
    val text: Color,
    val mutedText: Color,
    val live: Color,
    val background: Color,
    val cardBackground: Color,
    val currentCardBackground: Color,
)

/**
 * One match of the bracket. round counts from 1 and index from 0 within its round; status is a
 * key such as "live" (the match being played), "paused" or "bye".
 */
data class BracketMatch(
    val round: Int,
    val index: Int,
    val status: String,
    val raceTo: Int,
    val player1Id: Long?,
    val player2Id: Long?,
    val player1Name: String,
    val player2Name: String,
    val player1Score: Int?,
    val player2Score: Int?,
    val winnerId: Long?,
)

/** A bracket of roundCount rounds, the last one the final, with the matches of every round. */
data class BracketRound(val roundCount: Int, val matches: List<BracketMatch>)

/** A card's size in pixels. */
data class CardSize(val width: Float, val height: Float)

/** The bracket of the match on the palette background; without a bracket, only the background. */
@Composable
fun TournamentScoreboardPanelContent(state: MatchState, modifier: Modifier, colors: BracketColors) {
    Box(modifier.background(colors.background)) {
        state.bracket?.let { BracketContent(it, state) }
    }
}

/** The diagram over a legend row a tenth of the height tall. */
@Composable
fun BoxWithConstraintsScope.BracketContentBody(colors: BracketColors, round: BracketRound, state: MatchState) {
    val legendHeight = maxHeight * 0.1f
    val legendFont = with(LocalDensity.current) { (legendHeight * 0.5f).toSp() }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        BracketDiagram(round, state, Modifier.fillMaxWidth().weight(1f))
        Row(
            modifier = Modifier.height(legendHeight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BracketLegend("CURRENT", colors.live, legendFont)
            BracketLegend("COMPLETE", colors.accent, legendFont)
            BracketLegend("UPCOMING", colors.outline, legendFont)
        }
    }
}

/** The rounds side by side, each match a card sized from the space its round has. */
@Composable
fun BracketDiagramBody(modifier: Modifier, round: BracketRound, state: MatchState) {
    BoxWithConstraints(modifier) {
        val density = LocalDensity.current
        val columnWidth = constraints.maxWidth.toFloat() / round.roundCount
        val height = constraints.maxHeight * 0.9f
        Row(Modifier.fillMaxSize()) {
            (1..round.roundCount).forEach { number ->
                val matches = round.matches.filter { it.round == number }.sortedBy { it.index }
                val size = CardSize(
                    width = columnWidth * 0.9f,
                    height = minOf(height / matches.size.coerceAtLeast(1), columnWidth * 0.45f),
                )
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    matches.forEach { match ->
                        BracketMatchCard(
                            match = match,
                            size = size,
                            isCurrent = match.status == "live",
                            state = state,
                            modifier = with(density) { Modifier.size(size.width.toDp(), size.height.toDp()) },
                        )
                    }
                }
            }
        }
    }
}
