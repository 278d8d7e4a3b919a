/*
 * Draws a circular player avatar by choosing, on each composition, between a locally decoded
 * bitmap, an image loaded by Coil and a bundled placeholder. Outside the inspection preview, local
 * sources are decoded synchronously in a remember block keyed on the trimmed URL, so decoding
 * reruns only when the URL, context or preview flag changes. In preview, a LaunchedEffect fetches
 * http and https URLs through the Coil image loader on the IO dispatcher. It writes the result
 * into a state holder, which triggers recomposition. A per-URL urlLoadFailed flag is set from
 * AsyncImage's error callback. It moves rendering to the placeholder on the next composition and
 * resets when the URL changes.
 */
package ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.snookerpilot.tv.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ui.theme.AvatarBackgroundColor
import ui.theme.AvatarBorderColor

import java.io.File

/**
 * Shows a player profile picture from [profilePictureUrl].
 *
 * Rendering order:
 * 1. A bitmap decoded directly from a `data:image` URI, a `file://` or `content://` URI or a local path
 *    (skipped in preview mode, where a remote URL is loaded inside [LaunchedEffect] instead).
 * 2. Coil [AsyncImage] for other URLs.
 * 3. Bundled [R.drawable.default_avatar_reference] when the URL is missing or Coil fails.
 */
@Composable
fun PlayerAvatar(
    profilePictureUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    borderColor: Color = AvatarBorderColor,
    borderWidth: Dp = 2.dp,
) {
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    // The box is sized, then clipped to a circle, so the border and background drawn after the
    // clip stay within that circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .border(borderWidth, borderColor, CircleShape)
            .background(AvatarBackgroundColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Empty and whitespace-only strings become null, so " " is handled exactly like a missing
        // URL.
        val normalizedUrl = profilePictureUrl?.trim()?.takeIf { it.isNotEmpty() }
        // runCatching turns any decoding exception into null, so a malformed data URI or
        // unreadable file falls through to the Coil branch instead of crashing composition.
        val bitmap = remember(normalizedUrl, context, isPreview) {
            if (isPreview || normalizedUrl == null) {
                null
            } else {
                runCatching {
                    when {
                        normalizedUrl.startsWith("data:image", ignoreCase = true) -> {
                            // Only the text after the "base64," marker is decoded; a data URI
                            // without the marker yields null here and is then handed to AsyncImage
                            // as a plain string.
                            val markerStart = normalizedUrl.indexOf("base64,", ignoreCase = true)
                            if (markerStart < 0) {
                                null
                            } else {
                                // Line breaks and spaces that a wrapped or pasted data URI may
                                // contain are removed before decoding.
                                val raw = normalizedUrl.substring(markerStart + "base64,".length)
                                    .replace("\n", "")
                                    .replace("\r", "")
                                    .replace(" ", "")
                                val imageBytes = Base64.decode(raw, Base64.DEFAULT)
                                // decodeByteArray returns null for bytes it cannot decode as an
                                // image, and the safe call keeps that as a null bitmap.
                                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)?.asImageBitmap()
                            }
                        }
                        normalizedUrl.startsWith("file://", ignoreCase = true) -> {
                            val path = Uri.parse(normalizedUrl).path.orEmpty()
                            BitmapFactory.decodeFile(File(path).absolutePath)?.asImageBitmap()
                        }
                        normalizedUrl.startsWith("content://", ignoreCase = true) -> {
                            // use closes the stream after decoding; a null stream from the
                            // resolver gives a null bitmap.
                            context.contentResolver.openInputStream(Uri.parse(normalizedUrl))?.use { stream ->
                                BitmapFactory.decodeStream(stream)?.asImageBitmap()
                            }
                        }
                        else -> {
                            val file = File(normalizedUrl)
                            if (file.exists()) BitmapFactory.decodeFile(file.absolutePath)?.asImageBitmap() else null
                        }
                    }
                }.getOrNull()
            }
        }
        // The state holder for the preview-only fetch is re-created for each new URL, so it starts
        // from null and the previous image is not shown.
        val coilBitmap = remember(normalizedUrl, context) { mutableStateOf<ImageBitmap?>(null) }
        // In preview, only http and https URLs are fetched or passed to Coil; other values go to
        // the placeholder.
        val isRemoteUrl = normalizedUrl != null && (
            normalizedUrl.startsWith("https://", ignoreCase = true) ||
                normalizedUrl.startsWith("http://", ignoreCase = true)
            )

        // Outside preview, this effect only clears the state, because the remember block supplies
        // the bitmap. In preview, it performs the fetch itself.
        LaunchedEffect(normalizedUrl, context, isPreview) {
            if (!isPreview || normalizedUrl == null) {
                coilBitmap.value = null
                return@LaunchedEffect
            }
            if (!isRemoteUrl) {
                coilBitmap.value = null
                return@LaunchedEffect
            }

            // Clearing first means no stale image stays on screen while the request runs.
            coilBitmap.value = null
            coilBitmap.value = withContext(Dispatchers.IO) {
                // Hardware bitmaps are disabled so the drawable can be drawn into a software
                // Canvas below. The memory cache is bypassed and the target size is 256 by 256.
                val request = ImageRequest.Builder(context)
                    .data(normalizedUrl)
                    .size(256, 256)
                    .allowHardware(false)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .build()
                when (val result = context.imageLoader.execute(request)) {
                    is SuccessResult -> {
                        val drawable = result.drawable
                        // createBitmap needs positive dimensions, so a drawable that reports no
                        // intrinsic size produces no bitmap.
                        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                            null
                        } else {
                            // The drawable is rasterized at its intrinsic size into an ARGB_8888
                            // bitmap, so it can be shown as an ImageBitmap.
                            val out =
                                Bitmap.createBitmap(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight,
                                    Bitmap.Config.ARGB_8888,
                                )
                            val canvas = Canvas(out)
                            drawable.setBounds(0, 0, canvas.width, canvas.height)
                            drawable.draw(canvas)
                            out.asImageBitmap()
                        }
                    }
                    else -> null
                }
            }
        }

        // Preview shows only the effect's result; everywhere else, only the locally decoded bitmap
        // is shown.
        val displayBitmap = if (isPreview) coilBitmap.value else bitmap
        // The flag is keyed only on the URL, so a recorded error survives context or preview
        // changes until the URL itself changes.
        val urlLoadFailed = remember(normalizedUrl) { mutableStateOf(false) }

        when {
            displayBitmap != null -> {
                Image(
                    bitmap = displayBitmap,
                    contentDescription = "Player avatar",
                    modifier = Modifier.size(size).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            // Outside preview, any non-null URL the local decoder could not handle goes to
            // AsyncImage; in preview, only remote URLs do. In both cases this happens only until
            // an error is recorded.
            normalizedUrl != null && !urlLoadFailed.value && (!isPreview || isRemoteUrl) -> {
                // In preview, Coil gets a request with the same size, hardware and cache settings
                // as the effect; otherwise, the raw string lets Coil use its defaults.
                val coilData: Any = if (isPreview) {
                    ImageRequest.Builder(context)
                        .data(normalizedUrl)
                        .size(256, 256)
                        .allowHardware(false)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build()
                } else {
                    normalizedUrl
                }
                // onError sets urlLoadFailed, which recomposes this box into the placeholder
                // branch.
                AsyncImage(
                    model = coilData,
                    contentDescription = "Player avatar",
                    modifier = Modifier.size(size).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                    onError = { urlLoadFailed.value = true },
                )
            }
            else -> {
                // The placeholder is reached for a missing URL, after a Coil error, or in preview
                // for a URL that is not http or https.
                Image(
                    painter = painterResource(R.drawable.default_avatar_reference),
                    contentDescription = "Default avatar",
                    modifier = Modifier.size(size).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
