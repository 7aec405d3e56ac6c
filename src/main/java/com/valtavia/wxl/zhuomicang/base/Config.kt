/*
 * Holds the app's server settings as constants in a companion object: a base address, an image
 * host and many endpoint URLs, most paired with an integer code. Each URL is built by appending a
 * path to IP, so IP must be declared above every URL that uses it; companion properties are set up
 * in the order they are written when the class is first used. Nothing here sends requests: callers
 * read a URL and usually its matching code, and the code is the only thing that tells responses
 * apart. The only property that can be changed while the app runs is image_path.
 */
package com.valtavia.wxl.zhuomicang.base

class Config {
    /**
     * Kotlin callers read these as Config.NAME. Because they are plain val/var rather than const
     * val, Java callers reach them through Config.Companion getters, such as
     * Config.Companion.getIP().
     */
    companion object {
        private val isDebug = true
        val IP = "http://www.app-host.example/app"
        /**
         * This is the same host as IP without the "/app" suffix. It is a var, so a new value set
         * at runtime is seen by every later reader in the process.
         */
        var image_path = "http://www.app-host.example"
//关于注册登陆
        val REGISTER_URL = IP + "/account/register" //注册URL
        /**
         * The request codes are hand-picked integers, not a sequence: 7, 12, 18 and 32 are
         * skipped, and a few values are used twice further down. A new code should be checked
         * against all existing values.
         */
        val REGISTER_CODE = 2       //注册CODE

        val LOGIN_URL = IP + "/account/login"           //登陆URL
        /**
         * Despite its name, this holds a URL string, not an integer code. No integer of its own is
         * declared next to it.
         */
        val LOGIN_URL_CODE = IP + "/account/yzm_login"
        val LOGIN_CODE = 3          //登陆CODE
        val SEND_CODE_URL = IP + "/account/yzm" //发送验证码
        val SEND_CODE_CODE = 4
        val GET_DATE_URL = IP + "/account/auth_info" //获取密保验证
        /**
         * No code is declared for this URL. GET_DATE_CODE on the next line sits after it, but it
         * follows GET_DATE_URL in name.
         */
        val GET_RULE_URL = IP + "/member/rule" //获取规则
        val GET_DATE_CODE = 5
        val FIND_PWD_URL = IP + "/account/forget_pass"
        val FIND_PWD_CODE = 6
        //关于APPLY_TEAM
        val UPLOAD_IMAGE_URL = IP + "/upload/upload" //上传图片
        val UPLOAD_CODE = 8 //上传图片CODE
        val APPLY_TEAM_URL = IP + "/account/apply_team" //申请团队URL
        val APPLY_TEAM_CODE = 9 //申请团队CODE

//关于搜索
        val GOODS_DETAIL_URL = IP + "/product/product_details" //商品详情URL
        val GOODS_DETAIL_CODE = 10 //商品详情CODE
        val SEARCH_HOT_URL = IP + "/appindex/hot_search"    //热搜索
        val SEARCH_HOT_CODE = 13    //热搜索
        val GOODS_LIST_URL = IP + "/product/product"        //商品列表URL
        val GOODS_LIST_CODE = 14    //商品列表CODE
//关于地址与优惠券
        val GET_CITY_URL = IP + "/address/address_list"        //获取城市列表
        val GET_CITY_CODE = 16    //获取城市列表
        val POST_COUPON_URL = IP + "/coupon/my_coupon"
        val POST_COUPON_CODE = 17
//关于购物车
        val ADD_CAR_URL = IP + "/car/add_car" //加入购物车
        val ADD_CAR_CODE = 19
        val CAR_LIST_URL = IP + "/car/car_list" //购物车列表
        val CAR_LIST_CODE = 20
        val CAR_DELETE_URL = IP + "/car/delete_car" //删除购物车商品
        val CAR_DELETE_CODE = 21

        val USER_INFO_URL = IP + "/member/index"            //用户信息查询
        val USER_INFO_CODE = 22
        val EDIT_INFO_URL = IP + "/member/edit_user"        //编辑用户信息
        val EDIT_INFO_CODE = 23
        val ADD_ADDRESS_URL = IP + "/address/add_address"        //添加用户收货地址
        val ADD_ADDRESS_CODE = 24
        val LIST_ADDRESS_URL = IP + "/address/lists"        //用户收货地址列表
        val LIST_ADDRESS_CODE = 25
        val DELETE_ADDRESS_URL = IP + "/address/delete_address"        //删除用户收货地址
        val DELETE_ADDRESS_CODE = 26
        val FEEDBACK_TYPE_URL = IP + "/member/fankui_type"        //查询反馈类型列表
        val FEEDBACK_TYPE_CODE = 27
        val FEEDBACK_SUBMIT_URL = IP + "/member/fankui_add"        //添加用户反馈意见
        val FEEDBACK_SUBMIT_CODE = 28
        val GOODS_ORDER_PAY_URL = IP + "/pay/pay"        //支付
        val GOODS_ORDER_PAY_CODE = 29
        val BAO_ORDER_CANCLE_URL = IP + "/order/cancel_order"        //取消订单
        val BAO_ORDER_CANCLE_CODE = 30
        val GOODS_ORDER_LIST_URL = IP + "/order/order_list"        //商品订单列表
        val GOODS_ORDER_LIST_CODE = 31
        val GOODS_ORDER_DETAIL_URL = IP + "/order/order_details"        //商品订单详情
        val GOODS_ORDER_DETAIL_CODE = 33

        val MESSAGE_LIST_URL = IP + "/member/message"        //消息列表
        val MESSAGE_LIST_CODE = 34

        val GOODS_ORDER_SURE_URL = IP + "/order/sure_accept"        //商品订单 确认收货
        val GOODS_ORDER_SURE_CODE = 35

        val BANG_URL = IP + "/account/bang_three"        //绑定其他三方账号
        val BANG_CODE = 36

        val VERSION_URL = IP + "/appindex/check_version"        //检测版本更新
        val VERSION_CODE = 37

        val CHANGE_PWD_URL = IP + "/account/edit_pass"        //密码修改
        val CHANGE_PWD_CODE = 38

        val MESSAGE_URL = IP + "/member/user_news"        //用户消息
        val MESSAGE_CODE = 39

        val ADD_GRAS_URL = IP + "/grass/add_grass"        //添加种草
        val ADD_GRAS_CODE = 40
        val MAIN_GRAS_URL = IP + "/grass/index"        //首页种草接口
        val MAIN_GRAS_CODE = 41

        /**
         * The path segment "Appindex" is capitalised here, while the other endpoints use
         * "appindex". Servers may treat path case as significant, so the spelling is kept exactly
         * as written.
         */
        val MAIN_INDEX_URL = IP + "/Appindex/index"        //首页接口
        val MAIN_INDEX_CODE = 42

        val ACTIVITY_LIST_URL = IP + "/activity/lists"        //活动列表
        val ACTIVITY_LIST_CODE = 43

        val ACTIVITY_DETAIL_URL = IP + "/activity/details"        //活动详细
        val ACTIVITY_DETAIL_CODE = 44

        val ACTIVITY_SUBMIT_URL = IP + "/activity/sign"        //活动报名
        val ACTIVITY_SUBMIT_CODE = 45

        val GRASS_COLLECTION_URL = IP + "/grass/grass_collect"        //种草收藏
        val GRASS_COLLECTION_CODE = 46

        val GRASS_KAI_URL = IP + "/grass/product"        //种草商品
        val GRASS_KAI_CODE = 47

        val CLASS_MAIN_URL = IP + "/product/product_type"        //首页  商品类型
        val CLASS_MAIN_CODE = 48

        /**
         * "Association" is capitalised in this path and in the two team-detail paths below. Keep
         * it that way when editing.
         */
        val SHE_LIST_URL = IP + "/Association/lists"        //社团列表
        val SHE_LIST_CODE = 49

        val FIND_SORT_URL = IP + "/find/find_type"        //发现分类
        val FIND_SORT_CODE = 50

        val FIND_LIST_URL = IP + "/find/index"        //发现列表
        val FIND_LIST_CODE = 51

        val NEWS_LIST_URL = IP + "/find/news_index"        //新闻列表
        val NEWS_LIST_CODE = 52


        val FIND_SUBMIT_URL = IP + "/find/add_find"        //发表发现
        val FIND_SUBMIT_CODE = 53

        val NEWS_DETAIL_URL = IP + "/find/details"        //列表详情
        val NEWS_DETAIL_CODE = 54


        val NEWS_COMMENT_URL = IP + "/find/comment"        //提交评论
        val NEWS_COMMENT_CODE = 55

        val TUAN_DETAIL_URL = IP + "/Association/details"        //团队详情
        val TUAN_DETAIL_CODE = 56

        val TUAN_TABS_URL = IP + "/Association/details_info"        //团队详情切换
        val TUAN_TABS_CODE = 57

        val COLLECTION_URL = IP + "/find/collection"        //收藏
        val COLLECTION_CODE = 58

        val INTEGER_MALL_URL = IP + "/score/product"        //积分商城列表
        val INTEGER_MALL_CODE = 59
        val INTEGER_DETAIL_URL = IP + "/score/details"        //积分商城详情
        val INTEGER_DETAIL_CODE = 60

        val ORDER_INFO_URL = IP + "/order/order_info"        //订单详情
        val ORDER_INFO_CODE = 61
        val ORDER_SUBMIT_URL = IP + "/order/add_order"        //提交订单 创建订单
        val ORDER_SUBMIT_CODE = 62
        val TUN_LIST_URL = IP + "/order/hoard_list"        //囤货订单列表
        val TUN_LIST_CODE = 63
        val TUN_INFO_URL = IP + "/order/hoard_invode_info"        //囤货订单详情
        val TUN_INFO_CODE = 64
        val TUN_SEND_URL = IP + "/order/add_invode_order"        //囤货订单创建
        /**
         * This second creation endpoint has no code of its own. It shares TUN_SEND_CODE with
         * TUN_SEND_URL, so a handler keyed on 65 receives responses from either URL.
         */
        val TUN_SEND_URL1 = IP + "/order/new_addInvodeOrder"        //囤货订单创建1
        val TUN_SEND_CODE = 65

        val TUN_PAY_URL = IP + "/pay/invoice_pay"        //囤货支付接口
        val TUN_PAY_CODE = 66

        val SHOP_YIN_URL = IP + "/guide/guide_list"        //引导列表
        val SHOP_YIN_CODE = 67


        val BALANCE_LIST_URL = IP + "/member/balance_info"        //余额收益列表
        val BALANCE_LIST_CODE = 68

        val INTEGER_LIST_URL = IP + "/member/score_info"        //积分收益列表
        val INTEGER_LIST_CODE = 69
        val JINBI_LIST_URL = IP + "/member/gold_info"        //金币收益列表
        /**
         * This has the same value, 69, as INTEGER_LIST_CODE just above. A branch on 69 matches
         * both the points list and the gold list.
         */
        val JINBI_LIST_CODE = 69

        val SIGN_INFO_URL = IP + "/member/sign_info"        //签到天数
        val SIGN_INFO_CODE = 70

        val SHARE_INFO_URL = IP + "/invitation/index"        //邀请好友
        val SHARE_INFO_CODE = 71

        val HISTORY_INFO_URL = IP + "/member/browsing_history"        //查看历史
        val HISTORY_INFO_CODE = 72

        val SIGN_URL = IP + "/member/sign"        //签到
        val SIGN_CODE = 73

        val ANLI_LIST_URL = IP + "/member/my_publish"        //我的发布
        val ANLI_LIST_CODE = 74
        val LIKE_LIST_URL = IP + "/member/my_focus"        //我的关注
        val LIKE_LIST_CODE = 75
        val COLLECTION_LIST_URL = IP + "/member/my_collect"        //我的收藏
        val COLLECTION_LIST_CODE = 76

        val REFUND_URL = IP + "/Refundpay/apply_refund"        //申请退款
        /**
         * This shares REFUND_CODE (77) with REFUND_URL, so a response to either arrives under the
         * same code.
         */
        val REFUND_URL1 = IP + "/Refundpay/refund_product"        //商品 退款
        val REFUND_CODE = 77
        val FA_LIST_URL = IP + "/order/ship_order"        //查看发货 接口
        val FA_LIST_CODE = 78
        val WULIU_URL = IP + "/order/logistics_info"        //物流信息
        val WULIU_CODE = 79
        val CHANGE_URL = IP + "/score/get_product"        //兑换
        val CHANGE_CODE = 80
        val CHANGE_LIST_URL = IP + "/score/get_recode"        //兑换记录
        val CHANGE_LIST_CODE = 81
        val BANG_PHONE_URL = IP + "/account/bang_mobile"        //绑定手机
        val BANG_PHONE_CODE = 82
        val CAR_INFO_URL = IP + "/car/group_car"
        /**
         * The value 83 is also given to ORDER_REASON_CODE below. A handler on 83 gets both the
         * grouped-cart request and the refund-reasons request.
         */
        val CAR_INFO_CODE = 83

        /**
         * This path is lowercase "refundpay", while REFUND_URL and REFUND_URL1 use "Refundpay".
         * Each spelling is sent as written.
         */
        val ORDER_REASON_URL = IP + "/refundpay/reason_list"        //退款理由
        val ORDER_REASON_CODE = 83

        val MY_RECHARGE_URL = IP + "/payup/add_payup"        //充值
        val MY_RECHARGE_CODE = 84

        val ADD_RECHARGE_URL = IP + "/payup/weixin_alipay_payup"        // 提交充值 提交充值申请
        val ADD_RECHARGE_CODE = 85


        val CHANGE_JIFEN_URL = IP + "/member/gold_dh_point"        //金币兑换积分
        val CHANGE_JIFEN_CODE = 86

        /**
         * Unlike the other car endpoints, this has no trailing comment. It is only a path under
         * "/car" with its own code, 87.
         */
        val DELETE_JIFEN_URL = IP + "/car/delete_car_jt"
        val DELETE_JIFEN_CODE = 87

        /**
         * At 88 this is the highest code in use, so the next unused value is 89. Any new endpoint
         * must also go below IP, because it depends on IP being set first.
         */
        val QIDONG_URL = IP + "/appindex/start_image"        //app启动
        val QIDONG_CODE = 88
    }
}
