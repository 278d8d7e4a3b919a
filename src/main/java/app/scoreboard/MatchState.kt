package app.scoreboard

import kotlin.math.abs

/** Points on the table at the start of a frame: 15 reds with blacks, then the colours. */
const val FULL_RACK = 147

/**
 * One match as the scoreboards show it. scoreA and scoreB are the points of the frame in play,
 * player1Frames and player2Frames the frames won; atTable is the player (1 or 2) at the table.
 */
data class MatchState(
    val player1Name: String,
    val player2Name: String,
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val player1Frames: Int = 0,
    val player2Frames: Int = 0,
    val bestOf: Int = 3,
    val atTable: Int = 1,
    val remainingPoints: Int = FULL_RACK,
    val balls: List<SpatialBall> = emptyList(),
    val bracket: BracketRound? = null,
) {
    /** The player who has won more than half of the frames, or null while the match goes on. */
    val winner: Int?
        get() = when {
            player1Frames > bestOf / 2 -> 1
            player2Frames > bestOf / 2 -> 2
            else -> null
        }

    /** A frame is over once the lead is more than the points left on the table. */
    val isFrameOver: Boolean get() = abs(scoreA - scoreB) > remainingPoints

    /** A foul's points go to the player not at the table. */
    fun foul(points: Int): MatchState =
        if (atTable == 1) copy(scoreB = scoreB + points) else copy(scoreA = scoreA + points)

    /** Gives the frame to its leader and racks the next one, broken by the players in turn. */
    fun nextFrame(): MatchState {
        val frames1 = player1Frames + if (scoreA > scoreB) 1 else 0
        val frames2 = player2Frames + if (scoreB > scoreA) 1 else 0
        return copy(
            scoreA = 0,
            scoreB = 0,
            player1Frames = frames1,
            player2Frames = frames2,
            atTable = if ((frames1 + frames2) % 2 == 0) 1 else 2,
            remainingPoints = FULL_RACK,
        )
    }
}

/** The broadcast sizes of the scores, in canvas units. */
data class ScoreStyle(val broadcastSp: Float)

object FrameCounter {
    /** The number of frames the match is played over. */
    fun count(match: MatchState): Int = match.bestOf
}
