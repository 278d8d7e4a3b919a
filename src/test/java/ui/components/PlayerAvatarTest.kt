/*
 * Checks how PlayerAvatar chooses between decoding an image itself, handing the URL to Coil, and
 * falling back to the default avatar. Setup installs a Coil image loader whose interceptor records
 * the data of every request in coilAsked, then composes the avatar from the url state. Each test
 * changes url and afterwards compares the recorded list, which tells exactly which strings reached
 * Coil. The content descriptions "Player avatar" and "Default avatar" tell the two visible
 * outcomes apart.
 */
package ui.components

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import java.util.Base64

private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMQMgkDAAD4AJ3MaiF4AAAAAElFTkSuQmCC"

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class PlayerAvatarTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val tmp = TemporaryFolder()

    private val url = mutableStateOf<String?>(null)
    private val coilAsked = mutableListOf<Any>()

    @Before
    fun show() {
        // As on a device, bytes that are no image decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Records before proceeding, so a request is logged even when loading later fails, and the
        // list keeps request order.
        val recorder = Interceptor { chain -> coilAsked += chain.request.data; chain.proceed(chain.request) }
        // Installed before setContent so that the first composition already loads through the
        // recording loader.
        Coil.setImageLoader(ImageLoader.Builder(rule.activity).components { add(recorder) }.build())
        rule.setContent { PlayerAvatar(url.value) }
    }

    /**
     * Restores Coil's default loader so the recording one does not carry over into other tests.
     */
    @After
    fun resetCoil() = Coil.reset()

    @Test
    fun dataFileContentAndPathUrlsAreDecodedHereNotByCoil() {
        val bytes = Base64.getDecoder().decode(PNG)
        val file = tmp.newFile("a.png").apply { writeBytes(bytes) }
        val content = Uri.parse("content://pics/a.png")
        shadowOf(rule.activity.contentResolver).registerInputStream(content, bytes.inputStream())
        // A data URL, a file URL, a content URI and a bare path padded with blanks; the padded
        // path must still load, so surrounding whitespace is tolerated.
        listOf("data:image/png;base64,$PNG", "file://$file", "$content", " $file ").forEach {
            url.value = it
            rule.onNodeWithContentDescription("Player avatar").assertExists()
        }
        // An empty log shows that none of the four URLs went through Coil.
        assertEquals(emptyList<Any>(), coilAsked)
    }

    @Test
    fun theDefaultShowsAtOnceWithoutUrlAndOnceCoilFailsOnWhatIsNotDecodedHere() {
        rule.onNodeWithContentDescription("Default avatar").assertExists()
        // Blank text counts as no URL: the default shows at once and no Coil request is made.
        url.value = "  "
        rule.onNodeWithContentDescription("Default avatar").assertExists()
        assertEquals(emptyList<Any>(), coilAsked)
        // A bad base64 payload, a data URL without the base64 marker, a missing file, a missing
        // path and an HTTP URL, none of which is decoded locally.
        val urls = listOf("data:image/png;base64,A", "data:image/png,$PNG", "file:///no/a.png", "/no/a.png", "http://127.0.0.1:9/a.png")
        urls.forEach {
            url.value = it
            // Coil fails asynchronously, so the default is polled for up to ten seconds.
            rule.waitUntilExactlyOneExists(hasContentDescription("Default avatar"), 10_000)
        }
        // Each URL reached Coil exactly once, unchanged and in the order it was set.
        assertEquals(urls, coilAsked)
    }
}
