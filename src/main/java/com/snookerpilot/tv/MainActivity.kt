/*
 * Runs the scoreboard screen for one fixed two-player match held in the activity's state. Frame
 * and foul callbacks replace the match through change, which first pushes the old state onto
 * history so undo can pop it back. A coroutine counts elapsed seconds while nobody has won, and
 * each recomposition rebuilds the screen's UI state from the current match.
 */
package com.snookerpilot.tv

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.scoreboard.MatchState
import app.scoreboard.ScoreboardScreen
import app.scoreboard.ScoreboardUiState
import com.elocho.snooker.data.model.Player
import kotlinx.coroutines.delay
import localization.TvLanguage
import ui.components.TvLightTheme
import java.util.Locale

/** Shows the scoreboard for the match it holds, in the device's language. */
class MainActivity : AppCompatActivity() {
    private val players = listOf(Player(1, "Player 1"), Player(2, "Player 2"))
    /**
     * This is Compose state, so every assignment, including an undo, recomposes the screen.
     */
    private var match by mutableStateOf(MatchState(players[0].name, players[1].name))
    private var elapsedSeconds by mutableLongStateOf(0)

    /** The states before each change, most recent last, for undo. */
    private val history = ArrayList<MatchState>()

    private fun change(next: MatchState) {
        // The old state is saved before the swap. Undo restores it without pushing anything, so an
        // undone step cannot be redone.
        history += match
        match = next
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val running = match.winner == null
            // The effect is keyed on running. When a winner appears, the old loop is cancelled and
            // the new one exits at once, so the clock stops. It restarts only if undo removes the
            // winner, and it is never reset between frames.
            LaunchedEffect(running) {
                while (running) {
                    delay(1_000)
                    elapsedSeconds++
                }
            }
            // The device's language code, such as "en", picks the language.
            TvLanguage(Locale.getDefault().language) {
                TvLightTheme {
                    ScoreboardScreen(
                        uiState = ScoreboardUiState(
                            matchId = 1,
                            isFrameOver = match.isFrameOver,
                            isMatchRunning = running,
                            elapsedSeconds = elapsedSeconds,
                            player1 = players[0],
                            player2 = players[1],
                            allPlayers = players,
                        ),
                        onScoreAction = { _, _ -> },
                        onCorrection = {},
                        onUndo = { history.removeLastOrNull()?.let { match = it } },
                        remoteKey1 = KeyEvent.KEYCODE_PROG_GREEN,
                        remoteKey2 = KeyEvent.KEYCODE_PROG_RED,
                        remoteKey3 = KeyEvent.KEYCODE_PROG_YELLOW,
                        remoteKey4 = KeyEvent.KEYCODE_PROG_BLUE,
                        remoteKey6 = KeyEvent.KEYCODE_MEDIA_REWIND,
                        remoteKey7 = null,
                        remoteKey8 = null,
                        remoteKey9 = null,
                        remoteKey10 = null,
                        remoteKey11 = null,
                        remoteKey12 = null,
                        onRemoteScoreAction = {},
                        onEndGame = {},
                        onNewFrame = { change(match.nextFrame()) },
                        onGoHome = { finish() },
                        onFoul = { change(match.foul(it)) },
                        promptOnFrameEnd = true,
                    )
                }
            }
        }
    }
}
