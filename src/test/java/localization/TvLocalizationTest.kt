/*
 * Checks the app's TV language layer from inside MainActivity. A language tag sets the
 * composition's language, layout direction, resources and the app locales. Strings translate by
 * phrase, case and pattern, Arabic text switches font and drops letter spacing, and icons
 * translate their descriptions and mirror some arrows right to left. show swaps the activity's
 * content on the UI thread and waits, and the language sits in snapshot state so a test can change
 * it and recompose.
 */
package localization

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.snookerpilot.tv.MainActivity
import com.snookerpilot.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TvLocalizationTest {
    // An AppCompat activity hosts the tests, as the app locales need one alive.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit makes a new instance for each test, so each test starts from Arabic unless it sets
     * another tag.
     */
    private val language = mutableStateOf("ar")

    private fun show(content: @Composable () -> Unit) {
        // setContent replaces what MainActivity had composed, so only the test's content is on
        // screen.
        rule.runOnUiThread { rule.activity.setContent(content = content) }
        rule.waitForIdle()
    }

    @Test
    fun languageSetsLocaleDirectionAndAppLocalesWithEnglishForTheRest() {
        var seen = ""
        // The lambda writes seen on each composition, so after a tag change and an idle wait it
        // holds the new values.
        show {
            TvLanguage(language.value) {
                seen = "${LocalTvLanguage.current} ${LocalLayoutDirection.current} " +
                    stringResource(R.string.tv_connect_matchmaker_previewing)
            }
        }
        // German falls back to English in the language, the direction and the string, and the app
        // locales then read en as well.
        mapOf(
            "ar" to "ar Rtl معاينة الاتصال",
            "fr" to "fr Ltr Aperçu de la connexion",
            "de" to "en Ltr Previewing connection",
        ).forEach { (tag, expected) ->
            language.value = tag
            rule.waitForIdle()
            assertEquals(expected, seen)
            // The first word of each expected line is the tag the app locales must report.
            assertEquals(expected.substringBefore(" "), AppCompatDelegate.getApplicationLocales().toLanguageTags())
        }
    }

    @Test
    fun stringsTranslateByPhraseCaseAndPatternAndLeaveTheRest() {
        var seen = listOf<String>()
        language.value = "fr"
        show {
            TvLanguage(language.value) {
                // Each string passes through tvString while composing, so the list is rebuilt
                // whenever the language changes.
                seen = listOf("Complete", "COMPLETE", "WIN R1 M6", "12:30", "Ann").map { tvString(it) }
            }
        }
        // Uppercase input gets uppercase output, and the R of a round becomes T in the pattern. A
        // time and a name pass through unchanged.
        assertEquals(listOf("Terminé", "TERMINÉ", "VAINQ. T1 M6", "12:30", "Ann"), seen)
        language.value = "en"
        rule.waitForIdle()
        assertEquals(listOf("Complete", "COMPLETE", "WIN R1 M6", "12:30", "Ann"), seen)
    }

    @Test
    fun arabicTextTakesTheArabicFontAndShrinkToFitKeepsOneLine() {
        var arabic: TextLayoutResult? = null
        var fitted: TextLayoutResult? = null
        show {
            TvLanguage("ar") {
                Column {
                    TvText("COMPLETE", letterSpacing = 2.sp, onTextLayout = { arabic = it })
                    TvText(
                        "A title far too long for this narrow box",
                        Modifier.width(20.dp),
                        fontSize = 20.sp,
                        localize = false,
                        shrinkToFit = true,
                        onTextLayout = { fitted = it },
                    )
                }
            }
        }
        val arabicFont = FontFamily(
            Font(R.font.club_arabic_regular),
            Font(R.font.club_arabic_semibold, FontWeight.SemiBold),
            Font(R.font.club_arabic_bold, FontWeight.Bold),
        )
        with(arabic!!.layoutInput) {
            assertEquals("مكتملة", text.text)
            assertEquals(arabicFont, style.fontFamily)
            // The Arabic text drops the 2 sp letter spacing it was given.
            assertEquals(0.sp, style.letterSpacing)
        }
        // Robolectric measures text at a pixel a character whatever its size, so 40 characters
        // never fit 20 px: the size steps down by tenths until it passes the 1 sp floor.
        assertTrue(fitted!!.layoutInput.style.fontSize.value in 0.9f..1f)
        assertEquals(1, fitted!!.lineCount)
    }

    @Test
    fun iconsTranslateTheirDescriptionAndMirrorListedArrowsRightToLeft() {
        show {
            TvLanguage(language.value) {
                Column {
                    TvIcon(Icons.Filled.ArrowBack, "Back")
                    TvIcon(Icons.Outlined.PlayArrow, "Play")
                }
            }
        }
        // A mirrored icon's own origin lands on its right edge.
        fun mirrored(description: String) = rule.onNodeWithContentDescription(description).fetchSemanticsNode().let {
            it.layoutInfo.coordinates.localToRoot(Offset.Zero).x > it.boundsInRoot.center.x
        }
        // The back arrow is listed and mirrors under Arabic; Play is not listed and does not
        // mirror.
        assertTrue(mirrored("رجوع"))
        assertFalse(mirrored("Play"))
        language.value = "fr"
        rule.waitForIdle()
        // French lays out left to right, so even the listed arrow is not mirrored, though its
        // description still translates.
        assertFalse(mirrored("Retour"))
    }
}
