// Stand-in for com.tencent.open.log.SLog (QQ Open SDK logger): writes to android.util.Log.
package com.tencent.open.log;

import android.util.Log;

public class SLog {
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
