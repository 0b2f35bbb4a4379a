/*
 * Drives the chat background screen and its confirm screen, answering each activity they start by
 * hand with receiveResult. The host starts the confirm screen for a result with a pick source. The
 * confirm screen starts the system picker or the camera, shows a preview of the image it gets
 * back, and on confirm stores the file path under two preference keys. Each key ends with the
 * friend id followed by the signed-in user id, or with the user id alone, so the @Before step must
 * store that user id before every test.
 */
package com.minelin.wahu.ui.message

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.minelin.wahu.R
import com.minelin.wahu.ui.base.CoreManager
import com.minelin.wahu.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
class SetChatBackTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        PreferenceUtils.putString(app, CoreManager.KEY_USER_ID, "me")
    }

    /**
     * Builds the screen fully set up. With a null friend id the "userId" extra is left out, which
     * is the case that stores under the signed-in user alone.
     */
    private fun open(friendId: String?): SetChatBackActivity {
        val intent = Intent(app, SetChatBackActivity::class.java)
        if (friendId != null) intent.putExtra("userId", friendId)
        return Robolectric.buildActivity(SetChatBackActivity::class.java, intent).setup().get()
    }

    /**
     * Writes a 4x4 PNG to the stream and closes it, which is enough for the confirm screen to
     * decode a preview.
     */
    private fun png(out: OutputStream) = out.use {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Test
    fun photoAndCameraGoThroughConfirmAndStoreTheFriendsBackground() {
        // Source 1 is the photo picker and 2 is the camera. Each round opens a fresh host, so the
        // queue of started activities begins empty.
        for ((button, source) in listOf(R.id.set_chat_back_by_photo to 1, R.id.set_chat_back_by_camera to 2)) {
            val host = open("friend")
            host.findViewById<View>(button).performClick()
            val toConfirm = shadowOf(host).nextStartedActivityForResult
            assertEquals(source, toConfirm.intent.getIntExtra("pick_image_source", 0))

            val confirm = Robolectric.buildActivity(SetChatBackConfirmActivity::class.java, toConfirm.intent).setup().get()
            val system = shadowOf(confirm).nextStartedActivityForResult
            // For a pick, the chosen file comes back as the data Uri of the result.
            val answer = if (source == 1) {
                assertEquals(Intent.ACTION_PICK, system.intent.action)
                val photo = File(app.cacheDir, "photo.png")
                png(photo.outputStream())
                Intent().setData(Uri.fromFile(photo))
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.action)
                // The camera returns no data, so the test writes the image itself to the file
                // behind the output Uri, read as a path under filesDir.
                val output = system.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                // the camera writes where the FileProvider's "chat_back" path points
                assertEquals("com.minelin.wahu.fileprovider", output.authority)
                png(File(app.filesDir, output.path!!).outputStream())
                null
            }
            shadowOf(confirm).receiveResult(system.intent, Activity.RESULT_OK, answer)
            assertNotNull(confirm.findViewById<ImageView>(R.id.chat_back_preview).drawable)
            confirm.findViewById<View>(R.id.chat_back_confirm).performClick()
            assertTrue(confirm.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)

            // Both keys, here with the suffix "friend" + "me", must carry the same saved path, and
            // the file behind that path must hold the image bytes.
            val path = PreferenceUtils.getString(app, "chat_background_pathfriendme", null)!!
            assertEquals(path, PreferenceUtils.getString(app, "chat_backgroundfriendme", null))
            assertTrue(File(path).length() > 0)

            // The host closes only after an OK answer from the confirm screen.
            shadowOf(host).receiveResult(toConfirm.intent, Activity.RESULT_OK, null)
            assertTrue(host.isFinishing)
        }
    }

    @Test
    fun cancelledPickKeepsTheScreenAndStoresNothing() {
        val host = open("friend")
        host.findViewById<View>(R.id.set_chat_back_by_photo).performClick()
        val toConfirm = shadowOf(host).nextStartedActivityForResult
        val confirm = Robolectric.buildActivity(SetChatBackConfirmActivity::class.java, toConfirm.intent).setup().get()
        // Cancelling the system picker finishes the confirm screen with RESULT_CANCELED. The host
        // then stays open and no path key is written.
        shadowOf(confirm).receiveResult(shadowOf(confirm).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(confirm.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).resultCode)
        shadowOf(host).receiveResult(toConfirm.intent, Activity.RESULT_CANCELED, null)
        assertFalse(host.isFinishing)
        assertEquals(null, PreferenceUtils.getString(app, "chat_background_pathfriendme", null))
    }

    @Test
    fun resetWritesResetForTheFriendOrForTheUserAlone() {
        // A null friend id drops the friend part, so the keys end in "me" alone. Reset writes the
        // literal "reset" into both keys and shows a success toast.
        for ((friend, key) in listOf("friend" to "friendme", null to "me")) {
            open(friend).findViewById<View>(R.id.clean_chat_back).performClick()
            assertEquals("reset", PreferenceUtils.getString(app, "chat_background_path$key", null))
            assertEquals("reset", PreferenceUtils.getString(app, "chat_background$key", null))
            assertEquals(app.getString(R.string.clean_chat_back_successful), ShadowToast.getTextOfLatestToast())
        }
    }
}
