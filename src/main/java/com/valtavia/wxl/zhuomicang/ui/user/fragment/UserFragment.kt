/*
 * Runs the user profile screen. On resume, loadData posts the stored token for user info, and
 * handler fills the header, the counters, the sign-in label, the team row and a badge from the
 * reply. onActivityCreated connects each row to the activity it opens. It also adds a scroll
 * listener that colours the status bar from the scroll offset. The listener writes lastDy and
 * mHeaderHeight_px, and loadData replays them, so the bar colour comes back when the screen
 * returns. The order of calls is createView, which marks the fragment prepared, then
 * onActivityCreated, then onResume, loadData, getInfo and finally handler.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.luck.picture.lib.tools.ScreenUtils
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.UserInfo
import com.valtavia.wxl.zhuomicang.ui.user.activity.AddressActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ApplyTeamActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.CarActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.CollectionActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.CouponActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.EditInfoActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.HistoryActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerMallActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.JinbiActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.KefuActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.LikeActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MessageActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MyRealseActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.OrderActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ShareActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.WalletActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ZhiyinActivity
import com.valtavia.wxl.zhuomicang.weight.GradationScrollView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.ValuesUtils

import org.json.JSONObject

import q.rorbin.badgeview.QBadgeView

import kotlin.math.abs

/**
 * Fills the hooks of ProV4Fragment: handler for network replies, createView for inflation and
 * loadData for refresh.
 */
class UserFragment : ProV4Fragment() {
    /**
     * Holds the last offset passed to TitleAlphaChange. The scroll listener sets it to dy while dy
     * is 100 or less, and to 1 once dy passes 100.
     */
    var lastDy = 0
    /**
     * Divisor paired with lastDy. It stays 0 until the first scroll event, so the first loadData
     * divides 0 by 0.
     */
    var mHeaderHeight_px = 0f
    /**
     * Holds the id from the last successful user-info reply, so the long-press on text_user_id can
     * copy it without another request.
     */
    var id_code = ""
    /**
     * Gets replies for both requests. msg.what holds the request code given to postJson, and
     * msg.obj is cast to String and parsed as JSON. Each branch dismisses the loading dialog
     * before it parses the reply.
     */
    public override fun handler(msg: Message) {
        val s = msg.obj as String
        val what = msg.what
        if (what == Config.USER_INFO_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            // Only code 200 updates the screen. Any other code leaves the values from the last
            // reply in place.
            if (json.optInt("code") == 200) {
                val s1 = json.optString("data")
                val info = gson!!.fromJson(s1, UserInfo::class.java)
                // Each findViewById null check means that a missing view in the layout skips that
                // one field, not the whole update.
                if (view!!.findViewById<TextView>(R.id.text_user_name) != null) view!!.findViewById<TextView>(
                    R.id.text_user_name
                ).setText(
                    info.userinfo.nickname
                )
                if (view!!.findViewById<TextView>(R.id.text_user_id) != null) view!!.findViewById<TextView>(
                    R.id.text_user_id
                ).setText(
                    "ID：" + info.userinfo.id_code
                )
                // The copy is stored apart from the label text, so a long-press copies the bare id
                // without the prefix shown on screen.
                id_code = info.userinfo!!.id_code
                if (view!!.findViewById<ImageView>(R.id.image_user_head) != null) ImageUtil.getInstance().loadCircleImage(
                    activity!!, view!!.findViewById(
                        R.id.image_user_head
                    ), info.userinfo.head_img, 0
                )
                // Saves the two service contacts through Share, so other screens can read them.
                Share.saveWei(activity!!, info.service_weixin)
                Share.saveBao(activity!!, info.service_qq)
                if (view!!.findViewById<TextView>(R.id.text_is_sign) != null) {
                    // is_sign 0 gives the not-yet-signed label. Any other value, not just 1, gives
                    // the signed label.
                    if (info.is_sign == 0) {
                        view!!.findViewById<TextView>(R.id.text_is_sign).setText("签到领积分")
                    } else {
                        view!!.findViewById<TextView>(R.id.text_is_sign).setText("今日已签到")
                    }
                }
                // There is no else branch. Once image_icon is hidden for this title, a later reply
                // with a different title does not show it again on the same view.
                if (info.userinfo!!.garde_title == "普通用户") {
                    if (view!!.findViewById<ImageView>(R.id.image_icon) != null) view!!.findViewById<ImageView>(
                        R.id.image_icon
                    ).setVisibility(
                        View.GONE
                    )
                }
                if (view!!.findViewById<TextView>(R.id.text_user_vip) != null) view!!.findViewById<TextView>(
                    R.id.text_user_vip
                ).setText(
                    info.userinfo!!.garde_title
                )
                // A positive pid hides the team row. The is_team branches below still run and
                // still set its clickability and texts, though the row is hidden.
                if (info.userinfo!!.pid > 0) {
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setVisibility(View.GONE)
                } else {
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setVisibility(View.VISIBLE)
                }
                // is_team 0 makes the row clickable and offers the apply text. 2 makes it not
                // clickable and shows the pending text. 3 makes it clickable again and shows the
                // failed text. Any other value, for example 1, shows the team icon and team_name
                // and is not clickable. The discount text is the same in all four cases.
                if (info.userinfo!!.is_team == 0) {
                    if (view!!.findViewById<ImageView>(R.id.image_user_is_team) != null) view!!.findViewById<ImageView>(
                        R.id.image_user_is_team
                    ).setVisibility(
                        View.GONE
                    )
                    if (view!!.findViewById<TextView>(R.id.text_user_team_name) != null) view!!.findViewById<TextView>(
                        R.id.text_user_team_name
                    ).setText("申请成为团长")
                    if (view!!.findViewById<TextView>(R.id.text_user_discount) != null) view!!.findViewById<TextView>(
                        R.id.text_user_discount
                    ).setText("尊享折扣优惠")
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setClickable(true)
                } else if (info.userinfo!!.is_team == 2) {
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setClickable(false)
                    if (view!!.findViewById<ImageView>(R.id.image_user_is_team) != null) view!!.findViewById<ImageView>(
                        R.id.image_user_is_team
                    ).setVisibility(
                        View.GONE
                    )
                    if (view!!.findViewById<TextView>(R.id.text_user_team_name) != null) view!!.findViewById<TextView>(
                        R.id.text_user_team_name
                    ).setText("团长申请审核中")
                    if (view!!.findViewById<TextView>(R.id.text_user_discount) != null) view!!.findViewById<TextView>(
                        R.id.text_user_discount
                    ).setText("尊享折扣优惠")
                } else if (info.userinfo!!.is_team == 3) {
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setClickable(true)
                    if (view!!.findViewById<ImageView>(R.id.image_user_is_team) != null) view!!.findViewById<ImageView>(
                        R.id.image_user_is_team
                    ).setVisibility(
                        View.GONE
                    )
                    if (view!!.findViewById<TextView>(R.id.text_user_team_name) != null) view!!.findViewById<TextView>(
                        R.id.text_user_team_name
                    ).setText("团长申请审核失败")
                    if (view!!.findViewById<TextView>(R.id.text_user_discount) != null) view!!.findViewById<TextView>(
                        R.id.text_user_discount
                    ).setText("尊享折扣优惠")
                } else {
                    view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setClickable(false)
                    if (view!!.findViewById<ImageView>(R.id.image_user_is_team) != null) view!!.findViewById<ImageView>(
                        R.id.image_user_is_team
                    ).setVisibility(
                        View.VISIBLE
                    )
                    if (view!!.findViewById<TextView>(R.id.text_user_team_name) != null) view!!.findViewById<TextView>(
                        R.id.text_user_team_name
                    ).setText(info.team_name)
                    if (view!!.findViewById<TextView>(R.id.text_user_discount) != null) view!!.findViewById<TextView>(
                        R.id.text_user_discount
                    ).setText("尊享折扣优惠")
                }
                // The balance and gold values are set as the reply gives them, and score goes
                // through toString first.
                if (view!!.findViewById<TextView>(R.id.text_user_balance) != null) view!!.findViewById<TextView>(
                    R.id.text_user_balance
                ).setText(
                    info.userinfo.balance
                )
                if (view!!.findViewById<TextView>(R.id.text_user_integer) != null) view!!.findViewById<TextView>(
                    R.id.text_user_integer
                ).setText(
                    info.userinfo!!.score.toString()
                )
                if (view!!.findViewById<TextView>(R.id.text_user_gold) != null) view!!.findViewById<TextView>(
                    R.id.text_user_gold
                ).setText(
                    info.userinfo!!.gold
                )
                // Rebuilds the badge on linear_user_tun with store_num on every successful reply.
                showNofaBadge_Left(info.store_num)
            }
        } else if (what == Config.SIGN_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            if (json.optInt("code") == 200) {
                view!!.findViewById<TextView>(R.id.text_is_sign).setText("今日已签到")
            }
            val s1 = json.optString("msg")
            showToastShort(activity!!, s1)
        }
    }

    public override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false, so the fragment system adds it to the
        // container.
        val view = inflater.inflate(R.layout.fragment_user, container, false)
        // Marks the fragment prepared, which is the first half of the guard in loadData. Without
        // it, onResume would never load data.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each listener here only starts an activity. text_is_sign, further down, opens
        // IntegerActivity, the same screen as linear_user_integer, and does not sign in directly.
        view!!.findViewById<RelativeLayout>(R.id.linear_user_edit).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    EditInfoActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_car).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    CarActivity::class.java
                )
            )
        })
        view!!.findViewById<ImageView>(R.id.image_user_share).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    ShareActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_coupon).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    CouponActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_order).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    OrderActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_wallet).setOnClickListener {
            startActivity(Intent(activity!!,WalletActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.linear_user_zhiyin).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    ZhiyinActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_like).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    LikeActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_collection).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    CollectionActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_history).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    HistoryActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_mall).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    IntegerMallActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_integer).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    IntegerActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_jinbi).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    JinbiActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_release).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    MyRealseActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_tun).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    TunActivity::class.java
                )
            )
        })
        view!!.findViewById<RelativeLayout>(R.id.relative_user_team).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    ApplyTeamActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_kefu).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    KefuActivity::class.java
                )
            )
        })
        view!!.findViewById<LinearLayout>(R.id.linear_user_message).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    MessageActivity::class.java
                )
            )
        })
        view!!.findViewById<TextView>(R.id.text_is_sign).setOnClickListener(OnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    IntegerActivity::class.java
                )
            )
        })
        // The address screen is the only one opened with an extra: status is set to the string
        // "1".
        view!!.findViewById<LinearLayout>(R.id.linear_user_address).setOnClickListener(OnClickListener {
            val intent = Intent(activity!!, AddressActivity::class.java)
            intent.putExtra("status", "1")
            startActivity(intent)
        })
        // Gives the title bar view the full phone width and the height of the status bar, so it
        // fills the area behind the bar.
        val phoneWidth: Int = Apps.getPhoneWidth()
        view!!.findViewById<View>(R.id.view_title_bar).setLayoutParams( RelativeLayout.LayoutParams(phoneWidth, ScreenUtils.getStatusBarHeight(activity!!)))
        view!!.findViewById<GradationScrollView>(R.id.scroll)
            .setOnScrollListener(object: GradationScrollView.ScrollViewListener {
                // While dy is 100 or less, TitleAlphaChange gets (dy, 100). Past 100 with isTop
                // false, the call is clamped to (1, 1), ratio 1, so the bar is green. isTop true
                // with dy above 100 changes nothing.
                override fun onScrollChanged(
                    x: Int,
                    dy: Int,
                    isTop: Boolean
                ) {
                    if (!isTop && dy <= 100) {
                        mHeaderHeight_px = 100.toFloat()
                        lastDy = dy
                        TitleAlphaChange(dy, mHeaderHeight_px)
                    } else if (!isTop && dy > 100) {
                        mHeaderHeight_px = 1.toFloat()
                        lastDy = 1
                        TitleAlphaChange(1, mHeaderHeight_px)
                        // setStatusBarColor exists only from Lollipop on, so this branch checks
                        // the version first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity!!.getWindow().setStatusBarColor(
                                activity!!.getResources().getColor(
                                    R.color.green
                                )
                            )
                        }
                    } else if (isTop && dy <= 100) {
                        mHeaderHeight_px = 100.toFloat()
                        lastDy = dy
                        TitleAlphaChange(dy, mHeaderHeight_px)
                    }
                }
            })

        // Returning true consumes the long press, so no click fires after it. The toast reports
        // whether copy succeeded.
        view!!.findViewById<TextView>(R.id.text_user_id)
            .setOnLongClickListener(OnLongClickListener {
                if (copy(id_code)) {
                    showToastShort(activity!!, "复制成功")
                } else {
                    showToastShort(activity!!, "复制失败")
                }
                true
            })
    }

    /**
     * Two states only, transparent or green. The ratio is scaled to 0..255 and truncated. With dy
     * 0 and 100, 0/100*255 is 0, so the bar is transparent. With dy 1, 1/100*255 is 2.55,
     * truncated to 2, so the bar is green. Any dy from 1 to 100 therefore gives green. With both
     * values 0, 0/0 is NaN, and NaN.toInt() is 0, which gives transparent.
     */
    private fun TitleAlphaChange(dy: Int, mHeaderHeight_px: Float) {
        if ((abs(dy) / abs(mHeaderHeight_px) * 255).toInt() == 0) {
            activity!!.getWindow().setStatusBarColor(0)
        } else {
            activity!!.getWindow().setStatusBarColor(
                activity!!.getResources().getColor(
                    R.color.green
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the values changed in the screens this fragment opens show
        // up on return.
        loadData()
    }

    /**
     * Returns false when any exception is thrown, including the one from !! when getSystemService
     * returns null.
     */
    private fun copy(copyStr: String): Boolean {
        try {
            val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            cm!!.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun loadData() {
        // Both flags must hold. isPrepared comes from createView, and isVisable comes from the
        // base class.
        if (isPrepared && isVisable) {
            // Replays the last scroll state before fetching. The status bar therefore gets its
            // colour back at once, before the reply arrives.
            TitleAlphaChange(lastDy, mHeaderHeight_px)
            getInfo()
        }
    }

    override fun onStop() {
        super.onStop()
        // Resets the shared badge to 0 whenever the fragment stops. It stays 0 until the next
        // user-info reply builds a new badge.
        Apps.myMessageBadge1?.setBadgeNumber(0)
    }
    private fun getInfo() {
        val json = JSONObject()
        // The only field in the body is the token from Share. USER_INFO_CODE is the what value
        // that handler branches on.
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, json.toString(), Config.USER_INFO_CODE ,"",handler)
    }

    private fun postSign() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.SIGN_URL, json.toString(), Config.SIGN_CODE ,"",handler)
        loadingDialog!!.show()
    }
    fun showNofaBadge_Left(count: Int) {
        // Clearing the shared reference first means the null check below always passes. Every
        // user-info response takes the earlier badges off linear_user_tun, builds a new
        // QBadgeView on it and stores it in Apps.myMessageBadge1.
        val box = view!!.findViewById<LinearLayout>(R.id.linear_user_tun).parent as ViewGroup
        // The loop runs backwards because removeViewAt shifts later children down. A forward index
        // would skip the child after each one removed.
        for (i in box.childCount - 1 downTo 0) if (box.getChildAt(i) is QBadgeView) box.removeViewAt(i)
        Apps.myMessageBadge1 = null
        if (Apps.myMessageBadge1 == null) {
            // Each new badge is bound to linear_user_tun. It is placed at the top end with a
            // vertical offset of qb_px_15 and given text size qb_px_20, and it shows count.
            Apps.myMessageBadge1 =  QBadgeView(context)
            Apps.myMessageBadge1!!.bindTarget(view!!.findViewById<LinearLayout>(R.id.linear_user_tun))
                .setGravityOffset(
                    0f, ValuesUtils.getDimen(context, R.dimen.qb_px_15),
                    false).setBadgeTextSize(ValuesUtils.getDimen(context, R.dimen.qb_px_20),false).setBadgeBackgroundColor(
                    Color.parseColor("#FF8F2D")).setBadgeTextColor(Color.parseColor("#ffffff"))
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgeNumber(count)
        }
    }
}
