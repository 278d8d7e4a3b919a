/*
 * Holds two Robolectric UI checks. The first draws a table card at a fixed 300 by 150 dp and
 * compares the recorded circles with the places and size that each ball's fractional position and
 * a scaled real ball give. The second drives the bridge screen's clock by hand and counts
 * recompositions to tell whether its dots animate, then turns the system animator scale off and
 * back on.
 */
package app.scoreboard

import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elocho.snooker.data.model.SnookerTableSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testutil.drawnCircles

@RunWith(AndroidJUnit4::class)
class TableAndBridgeTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun tableCardDrawsArtBrandAndEachBallAtItsPlace() {
        val red = Color(0xFFD00000)
        val blue = Color(0xFF0000D0)
        rule.setContent {
            Column(Modifier.size(300.dp, 150.dp).testTag("card")) {
                TableVisualCardContent(
                    SnookerTableSize.FT6,
                    TableOverlayState(),
                    listOf(SpatialBall(0.1f, 0.2f, red), SpatialBall(0.9f, 0.8f, blue)),
                )
            }
        }
        rule.onNodeWithTag("tv-table-art").assertExists()
        rule.onNodeWithTag("table-brand-logo").assertExists()
        rule.onNodeWithText("TableBrand.example").assertExists()
        val card = rule.onNodeWithTag("card").fetchSemanticsNode().boundsInWindow
        val circles = rule.activity.drawnCircles()
        // Only the two balls are drawn as circles, and drawnCircles returns them in draw order so
        // they can be zipped with the places.
        assertEquals(2, circles.size)
        listOf(30f to 30f, 270f to 120f).zip(circles).forEach { (place, circle) ->
            assertEquals(card.left + place.first, circle.centerX, 0.5f)
            assertEquals(card.top + place.second, circle.centerY, 0.5f)
            // A 52.5 mm ball on the 1784.5 mm playing length of a 6 ft table drawn 300 px long.
            assertEquals(300f * 52.5f / 1784.5f / 2f, circle.radius, 0.01f)
        }
    }

    @Test
    fun bridgeScreenGoesBackAndItsDotsFollowTheAnimatorScale() {
        var backs = 0
        // Infinite animations run in tests only while the clock is driven by hand.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            Column {
                MatchScreens.TabletQuickMatchBridgeScreen(message = "Hold on", onNavigateBack = { backs++ })
            }
        }
        rule.onNodeWithText("Previewing connection").assertExists()
        rule.onNodeWithText("Hold on").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, backs)
        // The dots' progress is read in composition: while they move, every frame recomposes.
        fun changes() = Recomposer.runningRecomposers.value.sumOf { it.changeCount }
        fun moves(): Boolean {
            val before = changes()
            rule.mainClock.advanceTimeBy(350)
            return changes() > before
        }
        assertTrue(moves())
        val resolver = rule.activity.contentResolver
        val uri: Uri = Settings.Global.getUriFor("animator_duration_scale")
        // Writing the global setting and notifying its URI lets any observer of that setting see
        // the new scale.
        Settings.Global.putFloat(resolver, "animator_duration_scale", 0f)
        resolver.notifyChange(uri, null)
        // Idling the main looper runs the observer's pending callback before the clock moves on.
        shadowOf(Looper.getMainLooper()).idle()
        // The 100 ms advance lets the new scale take effect before moves starts counting.
        rule.mainClock.advanceTimeBy(100)
        assertFalse(moves())
        // Setting the scale back to 1 must restart the dots, not only stop them.
        Settings.Global.putFloat(resolver, "animator_duration_scale", 1f)
        resolver.notifyChange(uri, null)
        shadowOf(Looper.getMainLooper()).idle()
        rule.mainClock.advanceTimeBy(100)
        assertTrue(moves())
    }
}
