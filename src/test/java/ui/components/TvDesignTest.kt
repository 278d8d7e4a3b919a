/*
 * Tests the TV design components: the light theme's input mode and colours, the action button's
 * fill precedence, fade, selection and click, its icon tint, the page header's narrow layouts, and
 * the plain text components. Most tests drive composable parameters through mutable state and read
 * the result back. fill() draws the window on a canvas that keeps only filled rounded rectangles,
 * and iconTints() walks the layout tree to read painter tints by reflection. A touch-mode rule
 * runs outside the compose rule, so each window starts in touch mode.
 */
package ui.components

import android.graphics.Canvas
import android.graphics.Paint
import androidx.activity.ComponentActivity
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class TvDesignTest {
    // A window opened in touch mode turns to keyboard mode only when asked.
    @get:Rule(order = 0)
    val touchMode = TestRule { base, _ -> base.also { InstrumentationRegistry.getInstrumentation().setInTouchMode(true) } }

    /**
     * Order 1 nests this rule inside the touch-mode rule, so touch mode is already set when the
     * activity launches.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Waits for idle so pending recomposition and animation frames have been applied before the
     * window is drawn.
     */
    private fun fill(): Color {
        rule.waitForIdle()
        val fills = mutableListOf<Color>()
        rule.activity.window.decorView.draw(object : Canvas() {
            override fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, paint: Paint) {
                // Only FILL paints count, so stroked outlines drawn with rounded corners are
                // ignored.
                if (paint.style == Paint.Style.FILL) fills += Color(paint.color)
            }
        })
        // single() fails unless exactly one filled rounded rectangle was drawn, so the window may
        // hold only the one button.
        return fills.single()
    }

    @Test
    fun lightThemeAsksForKeyboardModeAndUsesTheTvColours() {
        lateinit var input: InputModeManager
        var primary = Color.Unspecified
        rule.setContent {
            TvLightTheme {
                input = LocalInputModeManager.current
                primary = MaterialTheme.colorScheme.primary
            }
        }
        // Read on idle because the theme switches to keyboard mode after composition; touch mode
        // alone would leave it in touch.
        rule.runOnIdle { assertEquals(InputMode.Keyboard, input.inputMode) }
        assertEquals(TvPalette.primary, primary)
    }

    @Test
    fun actionButtonFillFollowsThePrecedenceAndFadesAndTheButtonSelectsAndClicks() {
        val source = MutableInteractionSource()
        var clicks = 0
        var enabled by mutableStateOf(false)
        var selected by mutableStateOf(true)
        var isPrimary by mutableStateOf(true)
        var highlighted by mutableStateOf(true)
        rule.setContent {
            TvActionButton("Go", { clicks++ }, highlighted = highlighted, selected = selected, enabled = enabled, isPrimary = isPrimary, interactionSource = source)
        }
        // Emits on the idle main thread, so each interaction reaches the button before the next
        // fill is read.
        fun emit(vararg interactions: Interaction) = rule.runOnIdle { interactions.forEach { source.tryEmit(it) } }
        val press = PressInteraction.Press(Offset.Zero)
        val focus = FocusInteraction.Focus()
        val button = rule.onNodeWithText("Go")
        // Press and focus are both active while the button is also disabled, selected, primary and
        // highlighted.
        emit(press, focus)
        // Disabled outranks every other state.
        assertEquals(TvPalette.surfaceVariant, fill())
        enabled = true
        // Once enabled, pressed outranks selected, focused, primary and highlighted.
        assertEquals(TvPalette.secondary, fill())
        emit(PressInteraction.Release(press))
        // After release, selected comes next.
        assertEquals(TvPalette.primary, fill())
        button.assertIsSelected()
        selected = false
        // Focus comes after selected.
        assertEquals(TvPalette.active, fill())
        button.assertIsNotSelected()
        emit(FocusInteraction.Unfocus(focus))
        // Unfocused, isPrimary picks errorContainer.
        assertEquals(TvPalette.errorContainer, fill())
        isPrimary = false
        // Highlight is the last state above the surface default.
        assertEquals(TvPalette.secondary, fill())
        // With the clock on manual, the fade from secondary to surface can be sampled part of the
        // way through.
        rule.mainClock.autoAdvance = false
        highlighted = false
        rule.waitForIdle()
        // At 80 ms the fill must be neither endpoint, so the colour is animating.
        rule.mainClock.advanceTimeBy(80)
        assertTrue(fill() !in listOf(TvPalette.secondary, TvPalette.surface))
        rule.mainClock.advanceTimeBy(120)
        // By 200 ms in total the fade has finished on surface.
        assertEquals(TvPalette.surface, fill())
        button.performClick()
        assertEquals(1, clicks)
    }

    /** The tint of each icon in the window, read from the painter that draws it. */
    private fun iconTints(): List<Color> {
        // Takes the tint of each painter modifier on this node, then recurses into the children
        // through the internal getter, giving a depth-first list.
        fun tints(node: LayoutInfo): List<Color> =
            node.getModifierInfo().map { it.modifier }.filter { it.javaClass.simpleName == "PainterElement" }
                .map { ReflectionHelpers.getField<BlendModeColorFilter>(it, "colorFilter").color } +
                ReflectionHelpers.callInstanceMethod<List<LayoutInfo>>(node, "getChildren\$ui_release").flatMap(::tints)
        return tints(rule.onRoot().fetchSemanticsNode().layoutInfo)
    }

    @Test
    fun actionButtonIconTakesTheTextColourOnASelectedFill() {
        rule.setContent { TvActionButton("Go", {}, selected = true, icon = Icons.Outlined.PlayArrow) }
        // A selected fill gives one icon tinted surface, the colour the test name ties to the
        // button text.
        assertEquals(listOf(TvPalette.surface), iconTints())
    }

    @Test
    fun pageHeaderDropsTheSubtitleBelow480DpAndGoesBackInBothLayouts() {
        var backs = 0
        var config by mutableStateOf<TvLocalizationConfig?>(null)
        rule.setContent {
            // A null config keeps the inherited one, so the first layout uses the default
            // localisation.
            CompositionLocalProvider(LocalTvLocalizationConfig provides (config ?: LocalTvLocalizationConfig.current)) {
                TvPageHeader("Title", "Sub", { backs++ })
            }
        }
        val sub = rule.onNodeWithText("Sub").assertExists()
        rule.onNodeWithText("Back").performClick()
        // Compact at 480 dp keeps the subtitle but drops the "Back" text.
        config = TvLocalizationConfig(isCompact = true, maxWidth = 480.dp)
        sub.assertExists()
        rule.onNodeWithText("Back").assertDoesNotExist()
        // The back control stays clickable without its text; onNode needs exactly one clickable
        // node, so it is the only one.
        rule.onNode(hasClickAction()).performClick()
        // One dp narrower, and compact, the subtitle goes.
        config = TvLocalizationConfig(isCompact = true, maxWidth = 479.dp)
        sub.assertDoesNotExist()
        // Not compact at 300 dp the subtitle returns, so width alone does not drop it.
        config = TvLocalizationConfig(maxWidth = 300.dp)
        sub.assertExists()
        // One back from each layout: the text button, then the one without text.
        assertEquals(2, backs)
    }

    @Test
    fun sectionTitlesStatusEmptyStateAndLogoShowTheirContent() {
        rule.setContent {
            Column {
                TvSectionTitle("Plain")
                TvSectionTitle("Section", "Details")
                TvStatus("Ready")
                TvEmptyState("Nothing", "Add one")
                AppLogo(height = 30.dp)
            }
        }
        listOf("Plain", "Section", "Details", "Ready", "Nothing", "Add one").forEach { rule.onNodeWithText(it).assertExists() }
        // The logo takes the height it is given.
        rule.onNodeWithContentDescription("Snooker Pilot Logo").assertHeightIsEqualTo(30.dp)
    }
}
