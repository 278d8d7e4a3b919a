/*
 * Runs the real activity end to end by remote. The clock starts from zero, fouls build a lead
 * until the frame-end prompt shows, rewind undoes the last foul, and a confirmed back finishes the
 * activity.
 */
package com.snookerpilot.tv

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun press(code: Int, node: SemanticsNodeInteraction = rule.onRoot()) =
        node.performKeyInput { pressKey(Key(code)) }

    private fun foul() {
        press(KeyEvent.KEYCODE_PROG_BLUE)
        // GREEN confirms the dialog without any stepping, so each call adds the dialog's starting
        // value.
        press(KeyEvent.KEYCODE_PROG_GREEN, rule.onNode(isDialog()))
    }

    @Test
    fun showsTheRunningMatchAndPlaysItByRemote() {
        rule.onNodeWithText("CUE ARENA").assertExists()
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("00:00:02", substring = true).assertExists()
        // 37 fouls of 4 give a lead of 148 over the 147 points left: the frame is over.
        repeat(37) { foul() }
        rule.onNodeWithText("OK").assertExists()
        // Rewind undoes the 37th foul, which leaves 36 × 4 = 144, below the 147 left, so the
        // prompt closes.
        press(KeyEvent.KEYCODE_MEDIA_REWIND)
        rule.onNodeWithText("OK").assertDoesNotExist()
        foul()
        // One more foul restores the lead of 148 and brings the prompt back, and OK dismisses it.
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("OK").assertDoesNotExist()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        press(KeyEvent.KEYCODE_PROG_GREEN, rule.onNode(isDialog()))
        // GREEN in the back dialog confirms leaving, which finishes the activity.
        assertTrue(rule.activity.isFinishing)
    }
}
