// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK), a billing service: it never takes a payment and
// answers every order unpaid, as a user cancelling would ("6001"). Nothing reaches a network.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消（此处没有支付宝）");
        return result;
    }
}
