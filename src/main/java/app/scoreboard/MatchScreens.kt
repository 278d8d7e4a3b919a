/*
 * Shows a connection-preview screen: a title from string resources, an animated row of three
 * waiting dots, and a caller-supplied message, with a back-navigation bar composed first. The dots
 * animate only while the system animator duration scale is above zero. A content observer re-reads
 * that setting whenever it changes and updates a state flag, so the animation starts or stops
 * without leaving the screen. Each dot's brightness follows a sine wave, and each dot's phase lags
 * the previous one by a third of the cycle.
 */
package app.scoreboard

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.snookerpilot.tv.R
import localization.TvText
import kotlin.math.PI
import kotlin.math.sin

internal object MatchScreens {
    private val cormorantGaramond = FontFamily(
        Font(
            R.font.cormorant_garamond,
            FontWeight.SemiBold,
        ),
    )

    /**
     * Holds both a regular and a semi-bold file, so the FontWeight.SemiBold request below resolves
     * to the semi-bold file.
     */
    private val barlowSemiCondensed = FontFamily(
        Font(R.font.barlow_semi_condensed_regular),
        Font(
            R.font.barlow_semi_condensed_semi_bold,
            FontWeight.SemiBold,
        ),
    )

    /**
     * message defaults to empty, and the message text is still composed when it is empty.
     */
    @Composable
    fun TabletQuickMatchBridgeScreen(
        message: String = "",
        onNavigateBack: () -> Unit,
    ) {
        BackNavigationBar(onNavigateBack = onNavigateBack)
        ScreenContainer {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TvText(
                    text = stringResource(R.string.tv_connect_matchmaker_previewing),
                    style = MaterialTheme.typography.titleLarge,
                    fontFamily = barlowSemiCondensed,
                    fontWeight = FontWeight.SemiBold,
                )
                ConnectionWaitingDots(
                    modifier = Modifier.size(width = 72.dp, height = 16.dp).semantics {
                        contentDescription = "Connection preview in progress"
                    },
                )
                TvText(
                    text = message,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    color = ScoreboardColors.Muted,
                )
            }
        }
    }

    @Composable
    private fun ConnectionWaitingDots(
        modifier: Modifier = Modifier,
    ) {
        val contentResolver = LocalContext.current.contentResolver
        // Animations are off when the system animator duration scale is 0.
        val animatorScale = remember(contentResolver) {
            // The setting is read once per contentResolver; if it is absent, the default of 1f
            // counts as animations on.
            mutableStateOf(Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f)
        }
        // Keyed on contentResolver, so a new resolver registers a new observer and the old one is
        // removed in onDispose; without onDispose the observer would stay registered after the
        // dots leave composition.
        DisposableEffect(contentResolver) {
            // The main-looper Handler delivers onChange on the main thread, where the state write
            // triggers recomposition.
            val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    animatorScale.value =
                        Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
                }
            }
            // Passing false watches only this exact settings URI, not URIs below it.
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                false,
                observer,
            )
            onDispose {
                contentResolver.unregisterContentObserver(observer)
            }
        }
        // When animations are off, progress stays at 0f and the dots are drawn in one fixed pose.
        val progress = if (animatorScale.value) {
            // A linear ramp from 0 to 1 over 1,400 ms that jumps back to 0 and repeats.
            rememberInfiniteTransition(label = "connection-waiting").animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1_400, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "three-dot-wave",
            ).value
        } else {
            0f
        }
        Canvas(
            modifier = modifier
                .testTag("waiting-dots")
                .semantics {
                    contentDescription = "Waiting for your connection"
                },
        ) {
            // With the 72×16 dp size used above, the radius is 1.6 dp, centerY is 8 dp, and
            // spacing is (72 − 3.2) / 2 = 34.4 dp. That puts the centers at 1.6, 36 and 70.4 dp,
            // so the outer dots touch the left and right edges.
            val dotRadius = size.height * 0.1f
            val centerY = size.height / 2f
            val firstDotCenterX = dotRadius
            val spacing = (size.width - dotRadius * 2f) / 2f
            repeat(3) { index ->
                val dotCenterX = firstDotCenterX + spacing * index
                // Shifts each dot back by a third of the cycle, and mod(1f) keeps the result in
                // [0, 1) even when the difference is negative. For example, progress 0.1 gives
                // 0.1, 0.767 and 0.433 for the three dots.
                val localProgress = (progress - index / 3f).mod(1f)
                // sin(x·π) rises from 0 to 1 at x = 0.5 and falls back, so alpha ranges from 0.35
                // to 0.70. With animations off (progress 0), dot 0 gets alpha 0.35, while dots 1
                // and 2 get sin(0.667π) ≈ sin(0.333π) ≈ 0.866, giving about 0.65.
                val reveal = sin(localProgress * PI).toFloat().coerceIn(0f, 1f)
                drawCircle(
                    color = ScoreboardColors.Text.copy(alpha = 0.35f + reveal * 0.35f),
                    radius = dotRadius,
                    center = Offset(dotCenterX, centerY),
                )
                // During the first half of its cycle, each dot gets an extra 0.1-alpha circle
                // drawn on top, so a rising dot looks slightly brighter than a falling one at the
                // same reveal.
                if (localProgress < 0.5f) {
                    drawCircle(
                        color = ScoreboardColors.Text.copy(alpha = 0.1f),
                        radius = dotRadius,
                        center = Offset(dotCenterX, centerY),
                    )
                }
            }
        }
    }

}
