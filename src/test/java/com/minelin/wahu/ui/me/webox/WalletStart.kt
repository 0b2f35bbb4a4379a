package com.minelin.wahu.ui.me.webox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.minelin.wahu.R
import com.minelin.wahu.ui.me.webox.ui.activity.WalletActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.await
import stubserver.text
import stubserver.texts
import java.io.File

/**
 * The app's start (not a test; `mvn -q -o test -Dtest=WalletStart`): the stand-in servers run, the launcher
 * screen WalletActivity opens, its texts are printed and it is saved as target/wallet-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalletStart {
    /**
     * NATIVE graphics mode gives real pixels, which the saved PNG needs.
     */
    @Test
    fun start() = WalletServers().use { servers ->
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        await("balance") { activity.text(R.id.amount).isNotEmpty() }
        val root: View = activity.window.decorView
        println("WalletActivity (wallet ${servers.wallet.walletId}, server ${servers.server.baseUrl()}):")
        texts(root).forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size. setup() has already measured it, so
        // neither side is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory that Maven runs in.
        val png = File("target/wallet-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${png.absolutePath}")
    }
}
