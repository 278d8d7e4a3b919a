/*
 * Drives the scoreboard screen and its dialogs by remote key and by click, and counts each
 * callback it hands in. The screen reads one snapshot state, so a test can change it after show
 * and the screen recomposes. Keys go to the root node, or to the open dialog's node when a dialog
 * is up, because a dialog takes its own input. The later tests compose the queue dialogs and the
 * action overlay on their own, without the screen.
 */
package app.scoreboard

import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elocho.snooker.data.model.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testutil.drawnGradients

/**
 * These five remote keys fill the screen's first, second, third, fourth and sixth key slots; the
 * other slots stay null.
 */
private const val OK = KeyEvent.KEYCODE_PROG_GREEN
private const val CANCEL = KeyEvent.KEYCODE_PROG_RED
private const val NEXT = KeyEvent.KEYCODE_PROG_YELLOW
private const val FOUL = KeyEvent.KEYCODE_PROG_BLUE
private const val UNDO = KeyEvent.KEYCODE_MEDIA_REWIND

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ScoreboardScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val players = listOf(Player(1, "Ann"), Player(2, "Bob"))
    /**
     * 3725 elapsed seconds are 1 h 2 min 5 s, which is the 01:02:05 the clock test looks for.
     */
    private val state = mutableStateOf(
        ScoreboardUiState(matchId = 1, isMatchRunning = true, elapsedSeconds = 3725, player1 = players[0], player2 = players[1]),
    )
    /**
     * Every callback the screen gets records into these fields, so tests can assert what reached
     * the caller.
     */
    private val fouls = mutableListOf<Int>()
    private var undos = 0
    private var homes = 0
    private var endGames = 0
    private var newFrames = 0

    private fun show(prompt: Boolean = false) = rule.setContent {
        ScoreboardScreen(
            uiState = state.value,
            onScoreAction = { _, _ -> },
            onCorrection = {},
            onUndo = { undos++ },
            remoteKey1 = OK,
            remoteKey2 = CANCEL,
            remoteKey3 = NEXT,
            remoteKey4 = FOUL,
            remoteKey6 = UNDO,
            remoteKey7 = null,
            remoteKey8 = null,
            remoteKey9 = null,
            remoteKey10 = null,
            remoteKey11 = null,
            remoteKey12 = null,
            onRemoteScoreAction = {},
            onEndGame = { endGames++ },
            onNewFrame = { newFrames++ },
            onGoHome = { homes++ },
            onFoul = { fouls += it },
            promptOnFrameEnd = prompt,
        )
    }

    private fun press(code: Int, node: SemanticsNodeInteraction = rule.onRoot()) =
        node.performKeyInput { pressKey(Key(code)) }

    /**
     * isDialog picks the open dialog's root node, so the key lands inside the dialog.
     */
    private fun dialog(code: Int) = press(code, rule.onNode(isDialog()))

    /**
     * The node's full text is read, not just the elapsed part, because the ticking clock shares
     * the same node.
     */
    private fun clockText() = rule.onNodeWithText("01:02:05", substring = true)
        .fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    @Test
    fun showsBrandTitleTickingClockAndElapsedTime() {
        show()
        rule.onNodeWithText("CUE ARENA").assertExists()
        val before = clockText()
        // A real sleep and a test-clock advance both pass before the second read; the node must
        // still hold 01:02:05, yet its whole text must differ.
        Thread.sleep(1_100)
        rule.mainClock.advanceTimeBy(1_000)
        assertNotEquals(before, clockText())
    }

    @Test
    fun foulDialogByRemoteStepsPicksConfirmsAndCancels() {
        show()
        // Two NEXT steps give 6 and four give 4, which fits a pick that starts at F4 each time the
        // dialog opens and wraps after F7.
        press(FOUL)
        dialog(NEXT)
        dialog(NEXT)
        dialog(OK)
        press(FOUL)
        repeat(4) { dialog(NEXT) }
        dialog(OK)
        press(FOUL)
        // A chip can also be clicked, and OK then hands on the clicked value.
        rule.onNodeWithText("F7").performClick()
        rule.onNodeWithText("OK").performClick()
        assertEquals(listOf(6, 4, 7), fouls)
        press(FOUL)
        // Cancel, by key or by button, closes the dialog and records no foul.
        dialog(CANCEL)
        rule.onNode(isDialog()).assertDoesNotExist()
        press(FOUL)
        rule.onNodeWithText("Cancel").performClick()
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals(3, fouls.size)
    }

    @Test
    fun undoKeyCallsOnUndoAndUnsetKeysDoNothing() {
        show()
        press(UNDO)
        // PROG_RED is the cancel key, and with no dialog open it does nothing; KEYCODE_5 is bound
        // to no slot.
        press(KeyEvent.KEYCODE_PROG_RED)
        press(KeyEvent.KEYCODE_5)
        assertEquals(1, undos)
        rule.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun backWhileRunningAsksBeforeGoingHome() {
        show()
        // Back goes through the activity's dispatcher, as a system back press would.
        val back = { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() } }
        back()
        // NEXT ticks the end-match box in the back dialog.
        dialog(NEXT)
        rule.onNode(isToggleable()).assertIsOn()
        dialog(CANCEL)
        rule.onNode(isDialog()).assertDoesNotExist()
        back()
        rule.onNodeWithText("Cancel").performClick()
        back()
        dialog(OK)
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals(1, homes)
        // The end-match box ticked at the first ask still holds, so the match ends on the way out.
        assertEquals(1, endGames)
    }

    @Test
    fun frameEndPromptCallsOnNewFrameAndReturnsAtTheNextFrameEnd() {
        state.value = state.value.copy(isFrameOver = true)
        show(prompt = true)
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("OK").assertDoesNotExist()
        assertEquals(1, newFrames)
        state.value = state.value.copy(isFrameOver = false)
        // waitForIdle lets the false value be composed. Without it, both writes would reach the
        // screen in one frame and it would see no new frame end.
        rule.waitForIdle()
        state.value = state.value.copy(isFrameOver = true)
        rule.onNodeWithText("OK").assertExists()
    }

    @Test
    fun queueDialogsPickAddTypeAndCancel() {
        val picked = mutableListOf<Any>()
        val step = mutableStateOf(0)
        val name = mutableStateOf("")
        rule.setContent {
            when (step.value) {
                // Picking a player or pressing + leaves the picker open; only its dismiss moves on
                // to the name dialog.
                0 -> AddQueuePlayerDialog(players, { picked += it }, { picked += "new" }, { step.value = 1 })
                // The confirm lambda reads name.value when OK is pressed, so it records the typed
                // text; OK alone does not close the dialog.
                1 -> AddQueueNameDialog(name.value, { name.value = it }, { picked += name.value }, { step.value = 2 })
            }
        }
        rule.onNodeWithText("Bob").performClick()
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Ann").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Cara")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNode(isDialog()).assertDoesNotExist()
        assertEquals(listOf(players[1], "new", "Cara"), picked)
    }

    @Test
    fun actionOverlayDrawsBallsAndChipsAndHandsOnTheClickedAction() {
        val actions = mutableListOf<ScoreAction>()
        val dismissible = mutableStateOf(false)
        rule.setContent {
            MatchActionOverlay(
                title = "Pick",
                actions = listOf(ScoreAction.RED, ScoreAction.BLACK, ScoreAction.FREE_BALL, ScoreAction.FOUL5, ScoreAction.ERROR),
                onAction = { actions += it },
                onDismiss = if (dismissible.value) ({}) else null,
            )
        }
        rule.onNodeWithText("Pick").assertExists()
        listOf("FB", "F5", "F4").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("1").assertDoesNotExist()
        // The black ball and the free-ball chip both shade from the black ball's light centre.
        val blackTones = listOf(0xFF5C5C68, 0xFF16161E, 0xFF000000).map { it.toInt() }
        assertEquals(2, rule.activity.drawnGradients().count { it == blackTones })
        // The tag is looked up in the unmerged tree, where nodes merged into a parent still stand
        // alone.
        rule.onNodeWithTag("ball-BLACK", useUnmergedTree = true).performClick()
        rule.onNodeWithText("F5").performClick()
        assertEquals(listOf(ScoreAction.BLACK, ScoreAction.FOUL5), actions)
        // With onDismiss null the overlay has no Cancel button; passing a lambda adds one.
        rule.onNodeWithText("Cancel").assertDoesNotExist()
        dismissible.value = true
        rule.onNodeWithText("Cancel").assertExists()
    }
}
