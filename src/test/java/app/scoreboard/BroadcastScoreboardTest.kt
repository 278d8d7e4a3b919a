/*
 * Renders the broadcast scoreboard once per test inside a fixed box and checks its size, texts and
 * tags. Every input the board reads comes from a snapshot state field, so a test writes a field
 * and the rule recomposes before the next lookup. The first test checks the full board as laid out
 * from these inputs. The second changes the inputs one by one to check the fallbacks for blank
 * text and what replaces the table.
 */
package app.scoreboard

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elocho.snooker.data.model.SnookerTableSize
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1920dp-h1080dp")
class BroadcastScoreboardTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Ann leads 40 to 12 with one frame won and 75 points left, and one red ball sits at the
     * table's centre.
     */
    private val match = MatchState(
        "Ann", "Bob", scoreA = 40, scoreB = 12, player1Frames = 1, remainingPoints = 75,
        balls = listOf(SpatialBall(0.5f, 0.5f, Color.Red)),
    )
    private val title = mutableStateOf("Club night")
    private val connected = mutableStateOf(true)
    private val status = mutableStateOf("")
    private val pairCode = mutableStateOf("AB12")
    private val hideTable = mutableStateOf(false)
    private val state = mutableStateOf(match)
    private val frameIndex = mutableStateOf(0)

    @Before
    fun show() = rule.setContent {
        // The box is far taller than the board needs, so the test can check that the 836 dp width
        // alone sets the board's scale.
        BoxWithConstraints(Modifier.size(836.dp, 941.dp)) {
            // The function returns content for the box's scope, and that content is invoked here
            // with this.
            broadcastScoreboardContent(
                title.value, connected.value, status.value, pairCode.value, "1-0", hideTable.value, state.value,
                SnookerTableSize.FT12, ScoreStyle(96f), true, frameIndex.value, "00:12:34",
            )(this)
        }
    }

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun laysOutTheWholeBoardScaledToTheSpace() {
        rule.onNodeWithTag("broadcast-composition").assertWidthIsEqualTo(836.dp).assertHeightIsEqualTo(470.5.dp)
        // The 28 equals Ann's 40 minus Bob's 12.
        shows("CLUB NIGHT", "CONNECTED", "PAIR AB12", "GAME TIMER", "00:12:34", "75", "28", "LIVE TABLE", "FRAME IN PLAY", "MATCH CONTINUES")
        rule.onNodeWithText("1-0", substring = true).assertExists()
        // Each player's name and score appear on two separate nodes.
        rule.onAllNodesWithText("ANN").assertCountEquals(2)
        rule.onAllNodesWithText("40").assertCountEquals(2)
        rule.onNodeWithTag("broadcast-table").assertExists()
        rule.onNodeWithTag("tv-table-art", useUnmergedTree = true).assertExists()
    }

    @Test
    fun fallsBackOnBlankTextsAndSwapsTheTableForThePanel() {
        title.value = " "
        pairCode.value = ""
        connected.value = false
        // A whitespace-only title, an empty pair code and a lost connection each fall back to a
        // fixed text.
        shows("SNOOKER PILOT", "WAITING", "PAIR —")
        status.value = "Lost link"
        frameIndex.value = 2
        shows("LOST LINK")
        rule.onNodeWithText("MATCH CONTINUES").assertDoesNotExist()
        hideTable.value = true
        rule.onNodeWithTag("broadcast-table").assertDoesNotExist()
        rule.onNodeWithText("LIVE TABLE").assertDoesNotExist()
        hideTable.value = false
        rule.onNodeWithTag("broadcast-table").assertExists()
        // A bracket on the match state takes the table's place even though hideTable is false.
        val final = BracketMatch(1, 0, "", 3, 1, 2, "Ann", "Bob", 2, 0, 1)
        state.value = match.copy(player1Frames = 2, bracket = BracketRound(1, listOf(final)))
        rule.onNodeWithTag("broadcast-table").assertDoesNotExist()
        rule.onNodeWithTag("bracket-match-1-0").assertExists()
    }
}
