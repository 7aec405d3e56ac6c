/*
 * Serves as the base class that screens extend: onCreate sets up shared state (loading dialog,
 * Gson, saved uid and token, a main-thread handler, the title bar) and then calls the subclass
 * hooks initView, initData and initListener in that order. Messages posted to the handler either
 * show a fixed error toast or reach the subclass's handler(msg). Touches outside the focused
 * EditText close the soft keyboard. Small helpers cover status bar colour, window dimming,
 * permission checks, logging and toasts.
 */
package com.valtavia.wxl.zhuomicang.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.jaeger.library.StatusBarUtil
import com.valtavia.wxl.zhuomicang.R
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.CustomToast
import com.wt.weiutils.weight.LoadingDialog
import java.lang.ref.WeakReference

abstract class ProActivity : AppCompatActivity(), OnTitleBarListener, View.OnClickListener {
    /**
     * These two values are message codes: a message whose what equals either of them is handled by
     * ProHandler and never reaches handler(msg).
     */
    private val ERROR = 404
    private val ERROR_BUG = 405
    @JvmField protected var loadingDialog: LoadingDialog? = null
    @JvmField var gson: Gson? = null
    @JvmField protected var context: Context? = null
    @JvmField var handler: Handler? = null
    @JvmField protected var titleBar: TitleBar? = null
    var uid: Int = 0
    var token: String = ""
    val isDebug = true
    protected var savedInstanceStateMain: Bundle? = null
    protected abstract fun setContentView():Int
    // Subclasses also read these fields through Java-style getters.
    fun getLoadingDialog() = loadingDialog
    fun getGson() = gson
    /**
     * Throws if called before onCreate has set context.
     */
    fun getContext(): Context = context!!
    fun getHandler() = handler
    fun getTitleBar() = titleBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        loadingDialog = LoadingDialog(this,"")
        context = this
        savedInstanceStateMain = savedInstanceState
        // The layout must be in place before findViewById looks up the title bar below.
        setContentView(setContentView())
        setStatusBar(R.color.white)
        // uid and token are read once here, before the init hooks run, so subclasses can use them
        // in initView or initData.
        uid = Share.getUid(this)
        token = Share.getToken(this)
        gson = Gson()
        handler = ProHandler(this)
        // titleBar stays null when the layout has no R.id.titleBar, which is why the listener is
        // set with a safe call.
        titleBar = findViewById(R.id.titleBar)
        titleBar?.setOnTitleBarListener(this)
        initView()
        initData()
        initListener()

    }

    /**
     * Receives every message whose what is neither ERROR nor ERROR_BUG.
     */
    abstract fun handler(msg: Message)
    protected abstract fun initData()
    protected abstract fun initListener()
    protected abstract fun initView()

    companion object {
        // Runs on the main looper, so handleMessage can touch views even when the message was sent
        // from a background thread.
        class ProHandler(proActivity: ProActivity) : Handler(Looper.getMainLooper()){
            val weak:WeakReference<ProActivity> = WeakReference<ProActivity>(proActivity)
            val activity =  weak.get()
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The first two branches close the loading dialog before showing their toast.
                if (msg.what == activity!!.ERROR){
                    activity.loadingDialog!!.dismiss()
                    activity.showToastShort("网络连接超时，请检查网络!")
                }else if(msg.what == activity.ERROR_BUG){
                    activity.loadingDialog!!.dismiss()
                    activity.showToastShort("提交失败，请稍后再试")
                }else{
                    activity.handler(msg)
                }
            }
        }
    }

    protected fun setStatusBar(color:Int){
        // From API 23 the chosen colour is drawn with alpha 0 and the light flag gives dark icons;
        // below that the colour argument is ignored and black at alpha 68 is used. Assigning
        // systemUiVisibility replaces any flags set before.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, color), 0)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), 68)
        }
    }
    /**
     * When true, the given view is drawn under the status bar; when false, a solid white (API 23+)
     * or colorMain bar is restored.
     */
    protected fun setTranslucentForImageView(isTranslucent:Boolean,view: View){
        if (isTranslucent) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StatusBarUtil.setTranslucentForImageView(this, 0, view)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            } else {
                StatusBarUtil.setTranslucentForImageView(this, 84, view)
            }
        }else{
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorMain), 84)
            }
        }
    }

    protected fun hideIMM() { // 隐藏键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onRightClick(v: View) {
    }

    override fun onTitleClick(v: View) {
    }

    /**
     * The title bar's left button closes the screen; the other title bar callbacks and onClick do
     * nothing unless a subclass overrides them.
     */
    override fun onLeftClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        // Matches the addActivity call in onCreate.
        AppManager.getInstance().finishActivity(this)
        super.onDestroy()
    }
    override fun onClick(v: View) {
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN the keyboard is hidden first and the event then goes through normal
        // dispatch; other actions go to the window, then fall back to onTouchEvent.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            hideSoftInput(v, ev)
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    private fun hideSoftInput(v: View?, event: MotionEvent) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && isShouldHideInput(v, event)) {
            var view: View? = v
            // With nothing focused the decor view's window token is used instead.
            if (view == null) {
                view = window.decorView
            }
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        }
    }

    /**
     * Returns false only when the focused view is an EditText and the touch lands inside it, so
     * tapping into the field being edited keeps the keyboard open.
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            if (isPointInView(v, event.x.toInt(), event.y.toInt())) {
                return false
            }
        }
        return true
    }
    /**
     * For example 0.5f dims the whole window and 1f restores it; setAttributes must be called for
     * the change to apply.
     */
    fun setAlpha(bgAlpha: Float){
        var lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }
    /**
     * Only checks the permission; it does not request it.
     */
    fun checkPhotoPremission():Boolean{
        val permission = android.Manifest.permission.READ_EXTERNAL_STORAGE
        var res = ActivityCompat.checkSelfPermission(this, permission)
        return res == PackageManager.PERMISSION_GRANTED
    }
    fun checkCameraPremission():Boolean{
        val permission = android.Manifest.permission.CAMERA
        var res = ActivityCompat.checkSelfPermission(this, permission)
        return res == PackageManager.PERMISSION_GRANTED
    }
    fun isPointInView(v: View, x: Int, y: Int): Boolean {
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + v.measuredWidth
        val bottom = top + v.measuredHeight
        // Edges are inclusive: a view at (100, 200) measuring 300 by 80 contains (400, 280) but
        // not (401, 280).
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true
        }
        return false
    }
    fun log(str:String){
        // Logs only while isDebug is true.
        if (isDebug){
            Log.i("toby",str)
        }
    }
    fun showToastShort(message:String){
        CustomToast.showToast(this,Gravity.CENTER, Toast.LENGTH_SHORT,message)
    }

}
