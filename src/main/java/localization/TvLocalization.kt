/*
 * Provides the app's language switch and translated UI text for English, French and Arabic.
 * TvLanguage normalises a language code, then publishes it through LocalTvLanguage along with a
 * localized context, configuration and layout direction for everything composed inside it.
 * tvString reads that language and resolves text through a TranslationTable, caching each result,
 * and TvText and TvIcon route their strings through it. TvText also picks the Arabic font family
 * and can shrink its font until the text fits on one line. tvString only sees a non-English
 * language when called beneath TvLanguage.
 */
package localization

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import com.snookerpilot.tv.R
import java.util.Locale

/**
 * Multi-language support for the TV app (EN/FR/AR).
 *
 * Usage:
 * - Composables: `TvText("English view")` — translated when language != en
 * - Imperative strings: `tvString("Save")`
 * - Icons: `TvIcon(...)` instead of `androidx.compose.material3.Icon`
 * - Root: wrap the UI tree in `TvLanguage(language) { ... }`
 */
val LocalTvLanguage = staticCompositionLocalOf { "en" }

/**
 * Entries without an explicit weight use the default normal weight, so text lays out with regular,
 * semibold or bold according to the requested FontWeight.
 */
private val ArabicFontFamily = FontFamily(
    Font(R.font.club_arabic_regular),
    Font(R.font.club_arabic_semibold, FontWeight.SemiBold),
    Font(R.font.club_arabic_bold, FontWeight.Bold),
)

/** Material [Icon] with [contentDescription] translated via [tvString]; directional arrows are mirrored in RTL. */
@Composable
fun TvIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // Only icons whose vector name is in the list below are flipped, and only in RTL; every other
    // icon keeps its drawn orientation.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val shouldFlip =
        isRtl && imageVector.name in arrayOf(
            "Outlined.ChevronLeft", "Outlined.ChevronRight", "Outlined.ArrowForward",
            "Outlined.ArrowBack", "Filled.ArrowBack", "Filled.ArrowForward",
        )

    // A null contentDescription stays null rather than being passed to tvString; scaleX = -1
    // mirrors the arrow horizontally without changing its bounds.
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription?.let { tvString(it) },
        tint = tint,
        modifier = if (shouldFlip) modifier.graphicsLayer { scaleX = -1f } else modifier,
    )
}

@Composable
fun TvLanguage(
    language: String,
    content: @Composable () -> Unit,
) {
    // Any unsupported code falls back to English, so "de" or "" becomes "en" and later code only
    // ever sees the three supported values.
    val lang = when (language) {
        "en",
        "fr",
        "ar",
        -> language
        else -> "en"
    }
    val localContext = LocalContext.current
    val configuration: Configuration = LocalConfiguration.current
    // The configuration is copied before setLocale so the ambient Configuration object is not
    // mutated; it is rebuilt only when the system configuration or the language changes.
    val localizedConfiguration = remember(configuration, lang) {
        Configuration(configuration).apply {
            setLocale(Locale.forLanguageTag(lang))
        }
    }
    // Wrapping the current context with the localized override makes resource lookups under this
    // tree resolve in the chosen language.
    val contextWrapper = remember(localContext, localizedConfiguration) {
        ContextThemeWrapper(localContext, 0).apply {
            applyOverrideConfiguration(localizedConfiguration)
        }
    }
    // Runs after every successful composition, keeping the application-wide locale list aligned
    // with the language shown here.
    SideEffect {
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(lang),
        )
    }
    // Arabic alone switches the subtree to right-to-left; this direction is what TvIcon reads to
    // decide on mirroring.
    CompositionLocalProvider(
        LocalTvLanguage provides lang,
        LocalContext provides contextWrapper,
        LocalConfiguration provides localizedConfiguration,
        LocalLayoutDirection provides
            if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr,
        content = content,
    )
}

@Composable
fun TvText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = LocalTextStyle.current,
    localize: Boolean = true,
    /** When true, the font size is reduced until the text fits the available width on one line. */
    shrinkToFit: Boolean = false,
) {
    // With localize = false the text is shown as given, for example user-entered names.
    val translated = if (localize) tvString(text) else text
    // A single character in the 0x0600..0x06FF range is enough to switch the whole string to
    // ArabicFontFamily with zero letter spacing.
    val isArabic = translated.any { it.code in 0x0600..0x06FF }
    if (shrinkToFit) {
        val measurer = rememberTextMeasurer()
        BoxWithConstraints(modifier = modifier) {
            val family = if (isArabic) ArabicFontFamily else fontFamily
            val spacing = if (isArabic) 0.sp else letterSpacing
            // If neither fontSize nor the style gives a size, fittedSize is unspecified, the loop
            // below is skipped and Text falls back to the style.
            var fittedSize = if (fontSize.isSpecified) fontSize else style.fontSize
            // Step the font size down until a single line fits the available width.
            while (fittedSize.isSpecified && fittedSize.value > 1f &&
                measurer.measure(
                    text = translated,
                    style = style.merge(
                        TextStyle(
                            fontSize = fittedSize,
                            fontWeight = fontWeight,
                            fontStyle = fontStyle,
                            fontFamily = family,
                            letterSpacing = spacing,
                        ),
                    ),
                    maxLines = 1,
                    softWrap = false,
                    constraints = Constraints(maxWidth = constraints.maxWidth),
                ).didOverflowWidth
            ) {
                // Each step keeps 90% of the size, e.g. 20sp to 18sp to 16.2sp; measuring stops
                // once a line fits or the size reaches 1sp or less.
                fittedSize *= 0.9f
            }

            // The caller's modifier is already applied to the BoxWithConstraints, so it is not
            // passed again here.
            Text(
                text = translated,
                color = color,
                fontSize = fittedSize,
                fontStyle = fontStyle,
                fontWeight = fontWeight,
                fontFamily = family,
                letterSpacing = spacing,
                textDecoration = textDecoration,
                textAlign = textAlign,
                maxLines = 1,
                onTextLayout = onTextLayout,
                style = style,
            )
        }
        // Returning here keeps the plain Text below from also being emitted.
        return
    }

    Text(
        text = translated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = if (isArabic) ArabicFontFamily else fontFamily,
        letterSpacing = if (isArabic) 0.sp else letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        onTextLayout = onTextLayout,
        style = style,
    )
}

/**
 * Returns the translated form of [text] for the current TV language.
 * Falls back to the source text when no translation exists.
 */
@Composable
fun tvString(text: String): String {
    // English is the source language, so it returns the input without loading any table.
    val language = LocalTvLanguage.current
    if (language == "en") return text

    // The application context keys the table, so the wrapped per-language context from TvLanguage
    // does not cause extra loads.
    val context = LocalContext.current.applicationContext
    val table = remember(context, language) {
        TranslationTable.get(context, language)
    }
    // All reads and writes of the table's cache happen while holding the table's lock.
    return synchronized(table) {
        // Strings without letters, such as numbers or scores, are returned untouched and never
        // cached.
        if (text.none { it.isLetter() }) return@synchronized text
        // The cache is keyed by the exact input, so "Save" and "SAVE" are stored separately even
        // though both look up the phrase "save".
        table.cache[text]?.let { return@synchronized it }
        val key = text.lowercase(Locale.ROOT)
        val exact = table.phrases[key]
        // Patterns are tried in order and the first full match wins; the i-th group name maps to
        // capture i + 1, so groupNames ["1"] capturing "7" turns "{1}" in the template into "7". A
        // placeholder with no matching name stays as written.
        var translated = exact ?: table.patterns.firstNotNullOfOrNull { pattern ->
            pattern.regex.matchEntire(text)?.let { match ->
                val args = pattern.groupNames.mapIndexed { index, name ->
                    name to match.groupValues[index + 1]
                }.toMap()
                // Fill "{n}" placeholders of the template with the captured groups.
                Regex("\\{(\\d+)\\}").replace(pattern.template) { args[it.groupValues[1]] ?: it.value }
            }
        } ?: text
        // Only exact phrase matches keep all-caps styling: "SAVE" finds "save" and its translation
        // is uppercased, while pattern results and untranslated text are left as produced.
        if (exact != null && text.any { it.isLetter() } && text == text.uppercase(Locale.ROOT)) {
            translated = translated.uppercase(Locale.ROOT)
        }
        table.cache[text] = translated
        translated
    }
}
