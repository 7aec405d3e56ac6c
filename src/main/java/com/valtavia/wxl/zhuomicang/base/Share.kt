/*
 * Keeps the signed-in user's data as key-value pairs in one private SharedPreferences file named
 * by USER, and sends share requests through the WeChat OpenSDK. Every save/get pair opens that
 * same file and reads or writes a single key, so values persist across launches and any caller
 * with a Context sees the same store. Sharing runs in a fixed order: share1 creates and registers
 * the API object in wxApi, records the share flag, gets a 50 by 50 thumbnail, then passes it to
 * shareData, which builds the message and sends it through wxApi.
 */
package com.valtavia.wxl.zhuomicang.base

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.ShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.weiutils.utils.ImageUtil

/**
 * Holds no instance state; every member sits in the companion object, so callers use them as
 * Share.getUid(context) and similar without creating a Share.
 */
class Share {
    companion object {
        /**
         * Null until share1 runs; each share1 call replaces it with a new instance, and shareData
         * sends through whatever instance is stored here.
         */
        var wxApi: IWXAPI? = null
        /**
         * Name of the single preferences file that every accessor below opens in private mode.
         */
        val USER = "user"
        var STATE_USER: String = "state"
        fun getUid(context: Context): Int {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Returns 0 when no uid has been saved, so 0 stands for no stored user.
            return preferences.getInt("uid", 0)
        }

        fun saveUid(context: Context, uid: Int) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putInt("uid", uid)
            // apply updates the in-memory copy at once, so a following getUid sees the new value,
            // while the disk write happens in the background.
            edit.apply()
        }
        fun getKeywords(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // getString returns a nullable String; the missing-key default "" keeps this from
            // being null, and toString gives the caller a non-null String.
            return preferences.getString("keywords", "").toString()
        }

        fun saveKeywords(context: Context, keywords: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("keywords", keywords)
            edit.apply()
        }
        fun getAccount(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("account", "").toString()
        }

        fun saveAccount(context: Context, account: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("account", account)
            edit.apply()
        }

        fun getToken(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("token", "").toString()
        }

        fun saveToken(context: Context, token: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("token", token)
            edit.apply()
        }

        fun getCity(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("city", "").toString()
        }

        fun saveCity(context: Context, city: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("city", city)
            edit.apply()
        }
        fun getLng(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("lng", "").toString()
        }

        fun saveLng(context: Context, lng: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("lng", lng)
            edit.apply()
        }
        fun getLat(context: Context): String {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("lat", "").toString()
        }

        fun saveLat(context: Context, lat: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("lat", lat)
            edit.apply()
        }
        /**
         * Removes token and uid together in one edit, after which getUid returns 0 and getToken
         * returns "".
         */
        fun clearUidOrToken(context: Context) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit: SharedPreferences.Editor = preferences.edit()
            edit.remove("token")
            edit.remove("uid")
            // commit writes synchronously, so both keys are gone from disk before this method
            // returns; its success result is not checked.
            edit.commit()
        }

        fun saveIsShareOrLogin(context: Context, num: Int) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            // Stores any int as given; share1 always writes 1 here, and getShareOrLogin returns 0
            // if nothing has been stored.
            edit.putInt("shareOrLogin", num)
            edit.apply()
        }

        fun getShareOrLogin(context: Context): Int {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getInt("shareOrLogin", 0)
        }
        fun saveWei(context: Context, openid: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("wx_openid", openid)
            edit.apply()
        }

        fun getWei(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Unlike getKeywords and the others above, this and the getters below return the
            // nullable String without converting it.
            return preferences.getString("wx_openid", "")
        }
        fun savePay(context: Context, payPwd: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("pay_pwd", payPwd)
            edit.apply()
        }

        fun getPay(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("pay_pwd", "")
        }
        fun saveKefu(context: Context, kefu: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("kefu", kefu)
            edit.apply()
        }

        fun getKefu(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("kefu", "")
        }

        fun saveNickname(context: Context, nickname: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("nickname", nickname)
            edit.apply()
        }

        fun getNickname(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("nickname", "")
        }
        fun saveGoods(context: Context, goods: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("goods", goods)
            edit.apply()
        }
        fun getGoods(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("goods", "")
        }
        fun saveBao(context: Context, bao: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("bao", bao)
            edit.apply()
        }
        fun getBao(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("bao", "")
        }
        fun saveOrder(context: Context, order: String) {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putString("order", order)
            edit.apply()
        }
        fun getOrder(context: Context): String? {
            val preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("order", "")
        }
        /**
         * 分享方法
         */
        fun share1(context: Context, share: ShareContent, code: Int) {
            // A new API object is created and registered on every share, so shareData must run
            // after this line has filled wxApi.
            wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false)
            wxApi!!.registerApp("WX_APP_ID_PLACEHOLDER")
            // Records 1 under shareOrLogin before the request is built, so later readers of
            // getShareOrLogin can see that a share was started.
            saveIsShareOrLogin(context, 1)
            Log.i("result", "picUrl========" + share.picUrl)
            // Both null and empty picUrl fall through to the bundled icon below; only a non-empty
            // URL is loaded through ImageUtil at 50 by 50.
            if (share.picUrl != null && share.picUrl != "") {
                ImageUtil.getInstance().loadByBitmap(
                    context,
                    share.picUrl,
                    50,
                    50,
                    object : ImageUtil.OnGetBitmap  {
                        override fun getBitmap(result: Bitmap?) {
                            // The bitmap from the loader goes straight to shareData with the same
                            // code, so the share is sent from inside this callback.
                            shareData(share, result!!, code)
                        }

                        override fun getDrawable(result: Drawable?) {

                        }

                    }
                )
            } else {
                // Decodes the app icon resource and scales it to 50 by 50 with filtering, so both
                // branches give shareData a thumbnail of the same size.
                val result = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.mipmap.icon),
                    50,
                    50,
                    true
                )
                Log.i("result", "result-----------$result")
                shareData(share, result, code)
            }
        }

        fun shareData(share: ShareContent, result: Bitmap, code: Int) {
            var msg: WXMediaMessage? = null
            val typeShare: Int? = share.type
            // Maps the caller's code to an SDK scene value: code 1 gives 0, code 2 gives 1, and
            // any other code, such as 0 or 3, gives 2; in the SDK's constants these are chat
            // session, timeline and favorites.
            val scene: Int =
                if (code!=1) {
                    if (code!= 2) 2 else 1
                } else 0

            // The type picks which media object wraps the content, and each branch fills only the
            // one field that object needs from share.
            if (typeShare== 1) {
                //分享网页
                val webPage = WXWebpageObject()
                webPage.webpageUrl =share.url
                webPage.extInfo =share.content
                msg = WXMediaMessage(webPage)
            } else if (typeShare== 2) {
                //分享文本消息
                val wxTextObject = WXTextObject()
                wxTextObject.text =share.content
                msg = WXMediaMessage(wxTextObject)
            } else if (typeShare== 3) {
                //分享图片
                val wxImageObject = WXImageObject()
                // The image is passed by path in imagePath, not as bitmap data, so share.imageUrl
                // must name a path the SDK can read.
                wxImageObject.imagePath =share.imageUrl
                msg = WXMediaMessage(wxImageObject)
            } else if (typeShare== 4) {
                //分享视频
                val wxVideoObject = WXVideoObject()
                wxVideoObject.videoUrl =share.video
                msg = WXMediaMessage(wxVideoObject)
            } else if (typeShare== 5) {
                //分享音乐
                val wxMusicObject = WXMusicObject()
                wxMusicObject.musicUrl =share.music
                msg = WXMediaMessage(wxMusicObject)
            }

            //创建微信分享信息
            msg!!.title =share.title
            // Title and description are set on whichever message the type chose; description
            // reuses share.content, which the web and text branches also use.
            msg.description =share.content
            // The 50 by 50 bitmap from share1 becomes the preview image shown with the message.
            msg.setThumbImage(result)

            val req = SendMessageToWX.Req()
            // The current time in milliseconds tags this request, so a later response carrying the
            // same transaction string can be tied back to it.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = scene

            // Sends through the instance stored by share1; if shareData is called before share1
            // has ever run, wxApi is still null and this throws.
            wxApi!!.sendReq(req)
        }
    }
}
