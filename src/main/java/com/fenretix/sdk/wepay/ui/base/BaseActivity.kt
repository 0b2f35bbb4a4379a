/*
 * Base class for the SDK's screens: onCreate sets the status bar look before super.onCreate, then
 * runs the subclass hooks in a fixed order (setContentView, initActionBar, both initView forms,
 * fetchData). It also registers with EventBus, which is undone in onDestroy. It shares a needAlarm
 * flag across the lifecycle: onResume sets it and starts a fresh home-key watcher, home presses
 * and back/home keys clear it, and onPause runs AntiHijackingUtil.checkActivity only if it is
 * still set. Leaving the app any other way therefore triggers the check.
 */
package com.fenretix.sdk.wepay.ui.base

import a.a.a.a.b.Constants

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.fenretix.sdk.wepay.ui.Home.HomeListener
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.AntiHijackingUtil
import com.fenretix.sdk.wepay.utlis.LogUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : AppCompatActivity() {

    var useThemeStatusBarColor = false
    var withoutUseStatusBarColor = false
    var useStatusBarColor = true//是否使用特殊的状态栏背景颜色
    var mDialog: LoadingDialog? = null//加载动画
    private var needAlarm = true
    /**
     * Assigned only in onResume, which always runs before onPause reads it, so the lateinit is set
     * by the time stopWatch is called.
     */
    lateinit var mHomeWatcher: HomeListener   //home监听模块

    /**
     * The status bar is set up before super.onCreate, so the flag passed here decides the
     * light-bar mode before any subclass code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initUseStatusBarColor(true)
        setStatusBar()
        super.onCreate(savedInstanceState)
        setContentView()
        mDialog = LoadingDialog(this)
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initActionBar()
        initView()
        initView(savedInstanceState)
        fetchData()
    }

    /**
     * 注册全局监听器，监听home键点击事件
     */
    private fun registerHomeListener() {
        // A new watcher is built on every resume, and the previous one is stopped in onPause.
        mHomeWatcher = HomeListener(this)
        mHomeWatcher.setOnHomePressedListener(object : HomeListener.OnHomePressedListener {
            override fun onHomePressed() {
                LogUtil.d("xsl", "1111333")
                needAlarm = false
            }

            override fun onHomeLongPressed() {
                LogUtil.d("xsl", "1111333")
                needAlarm = false
            }
        })
        mHomeWatcher.startWatch()
    }

    /**
     * 设置页面布局
     */
    abstract fun setContentView()

    /**
     * 设置StatusBar的颜色
     */
    fun setStatusBar() {
        val window = window
        val decorView = window.decorView
        decorView.fitsSystemWindows = true
        val systemVersion = Build.VERSION.SDK_INT
        if (systemVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 23+ with useStatusBarColor set, this value is replaced below rather than
            // OR-ed, which drops LAYOUT_STABLE.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            val color: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0及以上使用浅色状态栏模式
                if (useStatusBarColor) {
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                Constants.toolBarColor
            } else //android 5.0设置状态栏颜色
            {
                // On 5.x the status bar icons cannot be darkened, so a fixed grey background is
                // used instead of the toolbar color; Color.parseColor throws
                // IllegalArgumentException on a malformed string.
                if (useStatusBarColor) "#c7c7c7" else Constants.toolBarColor
            }
            window.statusBarColor = Color.parseColor(color)
        } else if (systemVersion >= Build.VERSION_CODES.KITKAT) {
            window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
    }

    /**
     * 是否使用特殊的状态栏背景颜色
     *
     * @param useStatusBarColor
     */
    open fun initUseStatusBarColor(useStatusBarColor: Boolean) {
        this.useStatusBarColor = useStatusBarColor
    }

    /**
     * 初始化ActionBar
     */
    open fun initActionBar() {
        setOverflowShowingAlways()
        // Requires the theme to provide an action bar: each !! throws NullPointerException if
        // supportActionBar is null.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // 设置标题
        initTitle(supportActionBar!!)
    }

    /**
     * 设置标题
     */
    open fun initTitle(actionBar: ActionBar) {}

    /**
     * 获取状态栏高度
     *
     * @return
     */
    val statusBarHeight: Int
        get() {
            var result = 0
            // Looks up the platform's own dimension by name; the id is 0 when it is absent, so the
            // getter then returns 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    //显示menu 图标
    private fun setOverflowShowingAlways() {
        try {
            val config = ViewConfiguration.get(this)
            // Forcing this private field to false makes the framework show the overflow button
            // even on devices with a hardware menu key; any reflection failure is only printed.
            val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            menuKeyField.isAccessible = true
            menuKeyField.setBoolean(config, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A deliberate back or home key means the next onPause is expected, so the anti-hijacking
        // check is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            needAlarm = false
        }
        LogUtil.d("1111")
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化资源
     */
    open fun initView() {}

    /**
     * 初始化资源
     *
     * @param savedInstanceState
     */
    open fun initView(savedInstanceState: Bundle?) {}

    /**
     * 获取网络数据
     */
    open fun fetchData() {}

    /**
     * 显示加载对话框
     */
    fun showLoadingDialog() {
        if (mDialog != null) {
            if (!mDialog!!.isShowing) {
                mDialog!!.show()
            }
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoadingDialog() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like the back key; the result of super is still returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * 跳转到传入activity
     *
     * @param clazz        要跳转到的activity
     * @param bundle       携带的参数
     */
    @JvmOverloads
    fun toActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 跳转Activity
     */
    fun toActivity(intent: Intent) {
        startActivity(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the support library's MenuBuilder has this hidden method; other menu types are
            // left unchanged.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val setIconsVisibleMethod = menu.javaClass.getDeclaredMethod(
                        "setOptionalIconsVisible",
                        Boolean::class.javaPrimitiveType
                    )
                    setIconsVisibleMethod.isAccessible = true
                    setIconsVisibleMethod.invoke(menu, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    @Subscribe
    open fun onEvent(event: ActivityRefreshEvent) {

    }

    override fun onPause() {
        super.onPause()
        mHomeWatcher.stopWatch()
        if (needAlarm) {
            // Runs only when no home/back action cleared needAlarm since the last onResume.
            AntiHijackingUtil.checkActivity(this)
        }
    }

    override fun onResume() {
        // Reset before super.onResume so each visible period starts by expecting the check.
        needAlarm = true
        super.onResume()
        registerHomeListener()
    }
}
