/*
 * Plays a real two-second clip in the video edit screen and checks each edit by probing the files
 * it writes. The ffmpeg binary, run as an external process, both makes the clip and measures
 * loudness. Setup makes the shadow media player report each file's true duration, so playback
 * follows the real files. Each test opens the screen, waits for frame extraction, clicks an edit
 * bar and then polls until the expected file is playing, since edits finish asynchronously.
 * Reflection reads private player and screen fields that have no getters.
 */
package com.minelin.wahu.ui.xrce

import Jni.VideoUitls
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.minelin.wahu.R
import com.minelin.wahu.ui.base.AppConfig
import com.minelin.wahu.ui.base.CoreManager
import com.minelin.wahu.ui.trill.ReleasexActivity
import com.minelin.wahu.util.PreferenceUtils
import com.minelin.wahu.util.RecorderUtils
import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.MusicService
import stubserver.await
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreviewxActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var source: String

    @Before
    fun setUp() {
        PreferenceUtils.putString(app, CoreManager.KEY_ACCESS_TOKEN, "tok")
        // The shadow player takes each file's real length, read with ffprobe.
        ShadowMediaPlayer.setMediaInfoProvider { ds ->
            ShadowMediaPlayer.MediaInfo(VideoUitls.getDuration(ds.field("dataSource") as String).toInt(), 0)
        }
        // The clip is a 160x120 test pattern at 10 frames a second with a 300 Hz tone, encoded as
        // H.264 with AAC, so each edit has both a video and an audio stream to keep.
        source = File(tmp.root, "clip.mp4").path
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi",
            "-i", "sine=frequency=300:duration=2", "-c:v", "libx264", "-c:a", "aac", "-shortest", source)
    }

    @Test
    fun videoPlays() {
        val a = open()
        // Opening starts playback of the given path directly, without any edit.
        assertEquals(source, a.video.mCurrUrl)
        assertTrue(a.video.isPlaying())
    }

    @Test
    fun speedStepWritesAndPlaysRetimedFile_1xPlaysSource() {
        val a = open()
        a.click(R.id.ll_effect)
        val bar = a.findViewById<ViewGroup>(R.id.bar_change)
        bar.getChildAt(0).performClick() // 0.5x
        // Half speed stretches the two-second clip to about 4000 ms, checked within 300 ms, and
        // the audio must survive the retime. The 1x step goes back to playing the source instead
        // of writing a file.
        val slow = RecorderUtils.changeFileNameBySpeed(source, 0.5f)
        a.waitPlaying(slow)
        assertEquals(4000.0, VideoUitls.getDuration(slow).toDouble(), 300.0)
        assertTrue(VideoUitls.hasAudio(slow))
        bar.getChildAt(2).performClick() // 1x
        a.waitPlaying(source)
    }

    @Test
    fun volumeStepWritesAndPlaysLouderOrQuieterFile() {
        val a = open()
        a.click(R.id.ll_volume)
        val bar = a.findViewById<ViewGroup>(R.id.bar_volume)
        // Both volume steps write to the same "vol" file name, so the second edit replaces the
        // first. The mean level must move by more than 10 dB in each direction.
        val out = RecorderUtils.changeFileName(source, "vol")
        bar.getChildAt(10).performClick() // +15 dB
        a.waitPlaying(out)
        assertTrue(meanVolume(out) > meanVolume(source) + 10)
        bar.getChildAt(0).performClick() // -15 dB
        a.waitPlaying(out)
        assertTrue(meanVolume(out) < meanVolume(source) - 10)
    }

    @Test
    fun chosenTrackIsMergedAndKeptByLaterEdits() {
        // The stub music server's address is stored as the base URL before the screen opens, so
        // the music dialog lists its two tracks.
        val server = MusicService.start()
        try {
            PreferenceUtils.putString(app, AppConfig.KEY_BASE_URL, MusicService.baseUrl(server))
            val a = open()
            a.click(R.id.ll_music)
            val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_music)
            waitUntil { list.adapter.count == 2 }
            shadowOf(list).performItemClick(0)
            waitUntil { a.video.mCurrUrl != source && a.video.isPlaying() }
            val merged = a.video.mCurrUrl
            // The merged file keeps the clip's two-second length and gains the track's audio, and
            // the label names the chosen track.
            assertEquals(2000.0, VideoUitls.getDuration(merged).toDouble(), 300.0)
            assertTrue(VideoUitls.hasAudio(merged))
            assertTrue(a.findViewById<TextView>(R.id.tv_bgname).text.startsWith("Tone A 440Hz"))

            a.click(R.id.ll_volume)
            a.findViewById<ViewGroup>(R.id.bar_volume).getChildAt(10).performClick()
            // The volume edit writes a file named from the merged path, which shows the track is
            // kept under later edits. The release intent then carries "1", the id the stub gives
            // the first track.
            a.waitPlaying(RecorderUtils.changeFileName(merged, "vol"))
            a.click(R.id.ll_next)
            assertEquals("1", a.waitRelease().getStringExtra("music_id"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFailedMergeKeepsTheTrackBefore() {
        // A loopback server on a free port gets the stub's routes plus a third track. That track's
        // file is 4096 counting bytes rather than audio, so merging it fails.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val broken = File(tmp.root, "broken.m4a").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        MusicService.attach(server).addTrack("9", "Broken", broken)
        server.start()
        try {
            PreferenceUtils.putString(app, AppConfig.KEY_BASE_URL, MusicService.baseUrl(server))
            val a = open(musicId = "7")
            // The label shown for the starting music id is read first, so it can be compared after
            // the failure.
            val label = a.findViewById<TextView>(R.id.tv_bgname).text.toString()
            a.click(R.id.ll_music)
            val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_music)
            waitUntil { list.adapter.count == 3 }
            shadowOf(list).performItemClick(2)
            // The failed merge shows only through the edit_failed toast. The label and the music
            // id passed on stay the ones from before.
            waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.edit_failed) }
            assertEquals(label, a.findViewById<TextView>(R.id.tv_bgname).text.toString())
            a.click(R.id.ll_next)
            assertEquals("7", a.waitRelease().getStringExtra("music_id"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun coverButtonOpensFramesOnceExtracted() {
        // Without the wait, the first cover click comes before frame extraction and only shows a
        // hint toast.
        val a = open(waitCover = false)
        a.click(R.id.ll_cover)
        assertEquals(a.getString(R.string.tip_load_cover), ShadowToast.getTextOfLatestToast())
        waitUntil { a.field("loadCover") == 1013 }
        a.click(R.id.ll_cover)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Once the frames are extracted, the cover dialog offers eight of them and pauses the
        // video. Confirming hides the thumbnail and resumes playback.
        assertEquals(8, dialog.findViewById<ViewGroup>(R.id.cover_bar).childCount)
        assertFalse(a.video.isPlaying())
        dialog.findViewById<View>(R.id.cover_confirm).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_thumb).visibility)
        assertTrue(a.video.isPlaying())
    }

    @Test
    fun nextCompressesAndOpensReleaseWithPathLengthThumbAndMusicId() {
        val a = open(musicId = "7")
        a.click(R.id.ll_next)
        val intent = a.waitRelease()
        // Next hands over a newly written file that has audio and the clip's length. The intent
        // also carries the source's duration as video_length, the first thumbnail from the thumb
        // path pattern, and the music id. The release screen then shows the length as 00:02.
        val path = intent.getStringExtra("video_path")!!
        assertTrue(path != source && VideoUitls.hasAudio(path))
        assertEquals(2000.0, VideoUitls.getDuration(path).toDouble(), 300.0)
        assertEquals(VideoUitls.getDuration(source), intent.getLongExtra("video_length", 0))
        val thumb = String.format(RecorderUtils.getThumbPath(source), 1)
        assertEquals(thumb, intent.getStringExtra("video_thumb"))
        assertTrue(File(thumb).isFile)
        assertEquals("7", intent.getStringExtra("music_id"))
        val release = Robolectric.buildActivity(ReleasexActivity::class.java, intent).setup().get()
        assertEquals("时长 00:02", release.findViewById<TextView>(R.id.tv_release_length).text.toString())
    }

    @Test
    fun failedEditToastsAndKeepsSource() {
        // 4096 counting bytes are not a video, so the half-speed edit fails. The loading view
        // hides, a failure toast shows, the current path stays the broken file, and no retimed
        // file is left behind.
        val broken = File(tmp.root, "broken.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }.path
        val a = open(broken, waitCover = false)
        a.click(R.id.ll_effect)
        a.findViewById<ViewGroup>(R.id.bar_change).getChildAt(0).performClick()
        waitUntil { a.findViewById<View>(R.id.ll_loding).visibility != View.VISIBLE }
        assertEquals(a.getString(R.string.edit_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(broken, a.field("mCurrPath"))
        assertFalse(File(RecorderUtils.changeFileNameBySpeed(broken, 0.5f)).exists())
    }

    /**
     * A null musicId puts a null extra. The looper is idled so that work posted during setup runs
     * before any wait starts.
     */
    private fun open(path: String = source, musicId: String? = null, waitCover: Boolean = true): PreviewxActivity {
        val intent = Intent(app, PreviewxActivity::class.java).putExtra("file_path", path).putExtra("music_id", musicId)
        val a = Robolectric.buildActivity(PreviewxActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The frames are taken once, on the first play; later edits start after that.
        if (waitCover) waitUntil { a.field("loadCover") == 1013 }
        return a
    }

    private val PreviewxActivity.video get() = findViewById<JCVideoViewbyXuan>(R.id.x_video)

    /**
     * Reads the video view's private player field. With no player yet, the clip counts as not
     * playing.
     */
    private fun JCVideoViewbyXuan.isPlaying() = (field("mMediaPlayer") as MediaPlayer?)?.isPlaying == true

    private fun PreviewxActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * An edit counts as done only when the loading view is hidden and the expected file is the one
     * playing, so a stale playback of the old file does not pass.
     */
    private fun PreviewxActivity.waitPlaying(path: String) = waitUntil {
        findViewById<View>(R.id.ll_loding).visibility != View.VISIBLE && video.mCurrUrl == path && video.isPlaying()
    }

    /**
     * Waits for any started activity, takes it off the queue and requires it to be the release
     * screen.
     */
    private fun PreviewxActivity.waitRelease(): Intent {
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity.also {
            assertEquals(ReleasexActivity::class.java.name, it.component!!.className)
        }
    }

    /**
     * Edits and merges finish asynchronously, so this polls for up to 60 seconds, three times the
     * default of await.
     */
    private fun waitUntil(condition: () -> Boolean) = await(timeout = Duration.ofSeconds(60), done = condition)

    /**
     * Walks up the class chain to the first class that declares the field, so private fields
     * declared in a superclass can be read too.
     */
    private fun Any.field(name: String): Any? {
        var c: Class<*> = javaClass
        while (c.declaredFields.none { it.name == name }) c = c.superclass
        return c.getDeclaredField(name).apply { isAccessible = true }.get(this)
    }

    /**
     * Runs ffmpeg with overwriting on and stderr merged into stdout. A nonzero exit fails the
     * check with the whole log as its message.
     */
    private fun ffmpeg(vararg args: String): String {
        val p = ProcessBuilder("ffmpeg", "-y", "-hide_banner", *args).redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { log }
        return log
    }

    /**
     * Decodes the file through the volumedetect filter into a null output and parses the mean
     * level from the log; for example, "mean_volume: -20.5 dB" gives -20.5.
     */
    private fun meanVolume(path: String) =
        Regex("mean_volume: (-?[\\d.]+) dB").find(ffmpeg("-i", path, "-af", "volumedetect", "-f", "null", "-"))!!
            .groupValues[1].toDouble()
}
