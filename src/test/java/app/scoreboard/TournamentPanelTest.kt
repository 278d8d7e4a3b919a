/*
 * Renders a three-round bracket panel at 1200 by 600 dp from a match state. Its palette and layout
 * direction are held in snapshot state so a test can flip them. Each match card is found by a tag
 * built from its round and index, then checked by its content description and texts. The second
 * test reads the first drawn rectangle to get the background colour and compares card positions
 * under right-to-left.
 */
package app.scoreboard

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ui.components.ScoreboardTheme
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import testutil.drawnRectColors

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1920dp-h1080dp")
class TournamentPanelTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Four first-round matches feed two second-round matches and one final; the second of the
     * second-round matches already holds Eve against BYE.
     */
    private val bracket = BracketRound(
        3,
        listOf(
            BracketMatch(1, 0, "live", 3, 1, 2, "Ann", "Bob", null, null, null),
            BracketMatch(1, 1, "paused", 3, 3, 4, "Cy", "Di", 1, 3, 4),
            BracketMatch(1, 2, "paused", 3, 5, 6, "Ed", "Flo", null, null, null),
            BracketMatch(1, 3, "", 3, 7, 8, "Gus", "Hal", null, null, null),
            BracketMatch(2, 0, "", 3, null, null, "", "", null, null, null),
            BracketMatch(2, 1, "bye", 3, 9, null, "Eve", "BYE", null, null, null),
            BracketMatch(3, 0, "", 3, null, null, "", "", null, null, null),
        ),
    )
    private val dark = mutableStateOf(false)
    private val direction = mutableStateOf(LayoutDirection.Ltr)

    @Before
    fun show() = rule.setContent {
        CompositionLocalProvider(LocalLayoutDirection provides direction.value) {
            TournamentScoreboardPanel(
                MatchState("Ann", "Bob", player1Frames = 1, bracket = bracket),
                Modifier.size(1200.dp, 600.dp),
                dark.value,
            )
        }
    }

    /**
     * Tags use zero-based indexes, while the descriptions number matches from M1.
     */
    private fun card(round: Int, index: Int) = rule.onNodeWithTag("bracket-match-$round-$index")

    @Test
    fun drawsEachMatchOfTheBracketWithItsStatusAndTheLegend() {
        mapOf(
            card(1, 0) to "M1 Ann Bob CURRENT",
            card(1, 1) to "M2 Cy Di 1 3",
            card(1, 2) to "M3 Ed Flo PAUSED",
            card(1, 3) to "M4 Gus Hal READY",
            card(2, 0) to "M1 UPCOMING",
            card(2, 1) to "M2 Eve BYE UPCOMING",
            card(3, 0) to "FINAL UPCOMING",
        ).forEach { (card, description) -> card.assertContentDescriptionEquals(description) }
        // The live card shows 1 and 0 even though its bracket entry has null scores; these match
        // the frames on the match state.
        card(1, 0).assert(hasText("M1 · CURRENT") and hasText("1") and hasText("0"))
        card(1, 3).assert(hasText("FT 3") and hasText("—"))
        // Empty slots in later rounds show which earlier winners will fill them, and the bye slot
        // shows BYE instead of the R1 M4 placeholder.
        card(2, 0).assert(hasText("WIN R1 M1") and hasText("WIN R1 M2"))
        card(2, 1).assert(hasText("BYE") and hasText("WIN R1 M4").not())
        card(3, 0).assert(hasText("FINAL") and hasText("WIN R2 M2"))
        listOf("CURRENT", "COMPLETE", "UPCOMING").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun darkPaletteAndRightToLeftKeepTheBracketReadable() {
        // The panel's background is the first thing drawn.
        assertEquals(ScoreboardTheme.base.toArgb(), rule.activity.drawnRectColors().first())
        dark.value = true
        rule.waitForIdle()
        // Dark mode switches the background to the contrast colour.
        assertEquals(ScoreboardTheme.contrast.toArgb(), rule.activity.drawnRectColors().first())
        direction.value = LayoutDirection.Rtl
        val first = card(1, 0).fetchSemanticsNode().boundsInRoot.left
        // The first-round card still lies left of the second-round card, so right-to-left does not
        // reverse the bracket's order.
        assertTrue(first < card(2, 0).fetchSemanticsNode().boundsInRoot.left)
    }
}
