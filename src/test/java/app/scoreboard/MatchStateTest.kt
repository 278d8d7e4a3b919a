/*
 * Checks the match-state rules as pure values: who gets foul points, when a frame is over, and how
 * the next frame credits the leader and resets the scores. Each check copies a fresh start state,
 * so no check depends on another.
 */
package app.scoreboard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MatchStateTest {
    private val start = MatchState("Ann", "Bob")

    @Test
    fun foulPointsGoToThePlayerNotAtTheTable() {
        assertEquals(0 to 5, start.foul(5).let { it.scoreA to it.scoreB })
        assertEquals(7 to 0, start.copy(atTable = 2).foul(7).let { it.scoreA to it.scoreB })
    }

    @Test
    fun frameIsOverOnceTheLeadPassesThePointsLeft() {
        // A lead equal to the points left does not end the frame; one point more does.
        assertFalse(start.copy(scoreA = 27, remainingPoints = 27).isFrameOver)
        assertTrue(start.copy(scoreB = 28, remainingPoints = 27).isFrameOver)
    }

    @Test
    fun nextFrameGoesToTheLeaderAndTheOtherPlayerBreaks() {
        val next = start.copy(scoreA = 10, scoreB = 60, remainingPoints = 40).nextFrame()
        assertEquals(listOf(0, 1, 0, 0, FULL_RACK, 2), with(next) { listOf(player1Frames, player2Frames, scoreA, scoreB, remainingPoints, atTable) })
        assertNull(next.winner)
        // Two frames win at the default best-of, and three win at best of five.
        assertEquals(2, next.copy(player2Frames = 2).winner)
        assertEquals(1, start.copy(player1Frames = 3, bestOf = 5).winner)
        assertEquals(5, FrameCounter.count(start.copy(bestOf = 5)))
    }
}
