/*
 * Scoring types: a point value for each ball, the free ball, the error and the fouls, a snapshot
 * of what the scoreboard screen shows, and single-choice enums for the after-match, play-on and
 * exit prompts.
 */
package app.scoreboard

import com.elocho.snooker.data.model.Player

/** What a shot or call is worth; fouls give their points to the opponent. */
enum class ScoreAction(val points: Int) {
    RED(1),
    YELLOW(2),
    GREEN(3),
    BROWN(4),
    BLUE(5),
    PINK(6),
    BLACK(7),
    /**
     * A free ball carries the value of a red.
     */
    FREE_BALL(1),
    ERROR(4),
    FOUL4(4),
    FOUL5(5),
    FOUL6(6),
    FOUL7(7),
}

data class ScoreboardUiState(
    val matchId: Long? = null,
    val matchKey: String? = null,
    val isFrameOver: Boolean = false,
    val isMatchRunning: Boolean = false,
    val elapsedSeconds: Long = 0,
    val player1: Player? = null,
    val player2: Player? = null,
    val allPlayers: List<Player> = emptyList(),
    val queuedPlayerIds: List<Long> = emptyList(),
)

enum class AfterMatchChoice { NEXT, REPLAY }

enum class PlayOnChoice { NEXT_PLAYER }

enum class ExitChoice { END_MATCH }
