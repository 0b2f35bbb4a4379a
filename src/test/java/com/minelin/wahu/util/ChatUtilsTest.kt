/*
 * Exercises several utility classes inside one Robolectric activity whose content is a
 * LinearLayout, so test views can be attached and sized. Image loading runs against a local HTTP
 * server that records plain fetches, conditional checks and client ports. The input and backspace
 * helpers work on real EditText content. The JSON helpers are checked by parsing their output
 * back. The link movement method is fed synthetic touch events.
 */
package com.minelin.wahu.util

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ChatUtilsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = LinearLayout(activity).also { activity.setContentView(it) }

    /**
     * Adds the view at 400x100 and measures and lays it out at once, so it has real bounds before
     * any touch or drawing without waiting for a layout pass.
     */
    private fun <T : View> add(view: T): T = view.also {
        root.addView(it, ViewGroup.LayoutParams(400, 100))
        it.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 400, 100)
    }

    @Test
    fun glideUtilRevalidatesAndKeepsTheSignatureOn304() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        var lastModified = "Mon, 07 Dec 2026 10:00:00 GMT"
        val revalidations = Collections.synchronizedList(ArrayList<String>())
        val connections = Collections.synchronizedSet(HashSet<Int>())
        val imageFetches = Collections.synchronizedList(ArrayList<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A request with If-Modified-Since counts as a check and is logged with its date and
        // client port; any other request is an image fetch, logged with the version served. A
        // check whose date equals the current Last-Modified gets a bodyless 304, and anything else
        // gets the image with the current Last-Modified.
        server.createContext("/a.png") { ex ->
            val since = ex.requestHeaders.getFirst("If-Modified-Since")
            if (since == null) imageFetches.add(lastModified) else revalidations.add(since).also { connections.add(ex.remoteAddress.port) }
            if (since == lastModified) {
                ex.sendResponseHeaders(304, -1)
            } else {
                ex.responseHeaders.add("Last-Modified", lastModified)
                ex.sendResponseHeaders(200, png.size.toLong())
                ex.responseBody.write(png)
            }
            ex.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/a.png"
            val image = add(ImageView(activity))
            // Clears the drawable, starts the load, then pumps the main looper every 20 ms for up
            // to 10 seconds until a drawable is set.
            fun load() {
                image.setImageDrawable(null)
                GlideUtil.load(activity, url, image, android.R.drawable.ic_delete)
                val end = System.currentTimeMillis() + 10000
                while (image.drawable == null && System.currentTimeMillis() < end) {
                    Thread.sleep(20)
                    shadowOf(Looper.getMainLooper()).idle()
                }
                assertNotNull(image.drawable)
            }
            load()
            load()
            // The first check carries an empty date, so it gets a full response. The second sends
            // the date learned from that response and gets a 304, so there is no second fetch and
            // the cached image is used.
            assertEquals(listOf("", "Mon, 07 Dec 2026 10:00:00 GMT"), revalidations)
            assertEquals(1, imageFetches.size) // 304: same signature, Glide's cached image
            lastModified = "Tue, 08 Dec 2026 10:00:00 GMT"
            // After the server's date changes, the third check gets a 200 and the new version is
            // fetched, making two fetches in all.
            load()
            assertEquals(listOf("Mon, 07 Dec 2026 10:00:00 GMT", "Tue, 08 Dec 2026 10:00:00 GMT"), imageFetches)
            assertEquals("each check's answer is closed, so one connection serves them all", 1, connections.size)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun inputChangeListenerKeepsAPlainAmount() {
        val edit = add(EditText(activity))
        edit.addTextChangedListener(InputChangeListener(edit))
        // Each key is the typed text and each value is what must remain. A value keeps at most two
        // decimals, a lone point gets a leading zero, and a leading zero followed by a digit is
        // cut back to "0". The input doubles as the failure message.
        val typed = mapOf("12.345" to "12.34", "." to "0.", "05" to "0", "0.5" to "0.5", "120" to "120")
        for ((input, shown) in typed) {
            edit.setText(input)
            assertEquals(input, shown, edit.text.toString())
        }
    }

    @Test
    fun backSpaceRemovesAWholeTagOrOneCharacter() {
        val edit = add(EditText(activity))
        edit.setText("hi[smile]")
        // With no focus the cursor counts as being at the end, so the whole trailing [smile] tag
        // goes at once, then one character per call.
        InputManager.backSpaceChatEdit(edit) // no focus: at the end
        assertEquals("hi", edit.text.toString())
        InputManager.backSpaceChatEdit(edit)
        assertEquals("h", edit.text.toString())
        edit.setText("ab[ok]cd")
        edit.requestFocus()
        // Position 6 is just after "[ok]", so the whole tag is removed. Position 1 then removes
        // just "a".
        edit.setSelection(6)
        InputManager.backSpaceChatEdit(edit)
        assertEquals("abcd", edit.text.toString())
        edit.setSelection(1)
        InputManager.backSpaceChatEdit(edit)
        assertEquals("bcd", edit.text.toString())
    }

    @Test
    fun jsonUtilsNeverNullAndBuildsBothShapes() {
        val json = JSONObject().apply { put("name", "wahu"); put("count", 3) }
        assertEquals("wahu", JsonUtils.fromAt(json, "name"))
        assertEquals("3", JsonUtils.fromAt(json, "count"))
        // A missing key, an empty key and a null object all give "", and a number comes back as
        // its text.
        for (value in listOf(JsonUtils.fromAt(json, "none"), JsonUtils.fromAt(json, ""), JsonUtils.fromAt(null, "name"))) {
            assertEquals("", value)
        }
        assertEquals("{\"title\":\"t\",\"url\":\"http://x/y\",\"img\":\"i.png\"}", JsonUtils.initJsonContent("t", "http://x/y", "i.png"))
        // Quotes and backslashes in a value must survive a parse. The five-argument form builds
        // the invite shape with its own keys.
        val link = JSON.parseObject(JsonUtils.initJsonContent("a \"b\" \\ c", "http://x/y", "i.png"))
        assertEquals(mapOf("title" to "a \"b\" \\ c", "url" to "http://x/y", "img" to "i.png"), link.innerMap)
        val invite = JSON.parseObject(JsonUtils.initJsonContent("1,2", "a\",\"b", "room@x", "1", "why \\"))
        assertEquals(mapOf("userIds" to "1,2", "userNames" to "a\",\"b", "roomJid" to "room@x", "isInvite" to "1", "reason" to "why \\"), invite.innerMap)
    }

    @Test
    fun linkClicksOnAShortPressOnly() {
        var clicks = 0
        val text = add(TextView(activity))
        text.movementMethod = LinkMovementClickMethod.getInstance()
        text.text = SpannableString("open the link").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) { clicks++ }
            }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The view is laid out again after the text is set, so the touch at (5,5) maps onto the
        // span.
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        text.layout(0, 0, 400, 100)
        val method = LinkMovementClickMethod.getInstance()
        fun touch(action: Int) = method.onTouchEvent(text, text.text as Spannable,
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertEquals(1, clicks)
        // A press held for 600 ms, on both the wall clock and the looper's clock, gives no click,
        // so the count stays at 1.
        touch(MotionEvent.ACTION_DOWN)
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        touch(MotionEvent.ACTION_UP)
        assertEquals(1, clicks)
    }
}
