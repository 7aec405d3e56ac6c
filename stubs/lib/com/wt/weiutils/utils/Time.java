// Stand-in for com.wt.weiutils.utils.Time (the weiutils countdown), written from its callers.
// Once started it sends Message(what, arg1 = seconds left, obj = the same as a String) now and every
// second after, down to a last message with arg1 = 0. Ticks are scheduled on the main looper.
package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Time {
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Handler handler;
    private final int what;
    private int left;

    public Time(int seconds, int what, Handler handler) {
        this.left = Math.max(0, seconds);
        this.what = what;
        this.handler = handler;
    }

    public void start() {
        ticker.post(this::tick);
    }

    private void tick() {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, String.valueOf(left));
            msg.arg1 = left;
            handler.sendMessage(msg);
        }
        if (left > 0) {
            left--;
            ticker.postDelayed(this::tick, 1000);
        }
    }
}
