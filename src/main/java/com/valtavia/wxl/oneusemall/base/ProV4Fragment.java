package com.valtavia.wxl.oneusemall.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.wt.weiutils.utils.CustomToast;
import com.wt.weiutils.weight.LoadingDialog;

/**
 * What ProActivity does for activities, for the ViewPager pages: a main-looper handler that
 * toasts 404/405 itself and hands every other reply to handler(msg), gson, the loading dialog,
 * status bar, toasts, and the lazy load: loadData() runs when the page becomes visible
 * (setUserVisibleHint) and the subclasses also call it from onActivityCreated/onResume; it acts
 * only once createView has set prepared.
 */
public abstract class ProV4Fragment extends Fragment {

    private static final int ERROR = 404;
    private static final int ERROR_BUG = 405;

    protected Handler handler;
    protected LoadingDialog loadingDialog;
    protected Gson gson;
    /** The host activity; activity_2 is the same under the name some pages use. */
    protected Activity activity2;
    protected Activity activity_2;
    /** Set by createView once the page's views exist. */
    protected boolean prepared;
    /** Whether the page is the one shown in its ViewPager. */
    protected boolean visable;

    public abstract void handler(Message msg);

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Lazy load of the page's data. */
    public abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity2 = getActivity();
        activity_2 = activity2;
        gson = new Gson();
        loadingDialog = new LoadingDialog(activity2, "");
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == ERROR) {
                    loadingDialog.dismiss();
                    showToastShort(activity2, "网络连接超时，请检查网络!");
                } else if (msg.what == ERROR_BUG) {
                    loadingDialog.dismiss();
                    showToastShort(activity2, "提交失败，请稍后再试");
                } else {
                    handler(msg);
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visable = isVisibleToUser;
        if (isVisibleToUser) {
            loadData();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isVisable() {
        return visable;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public Gson getGson() {
        return gson;
    }

    /** As ProActivity.setStatusBar, on the host activity. */
    protected void setStatusBar(int color) {
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(activity, ContextCompat.getColor(activity, color), 0);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.setColor(activity, ContextCompat.getColor(activity, android.R.color.black), 68);
        }
    }

    /** Window alpha of the activity, from 0f (transparent) to 1f (opaque). */
    public void setAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void showToastShort(Context context, String message) {
        CustomToast.showToast(context, Gravity.CENTER, Toast.LENGTH_SHORT, message);
    }

    public void showShortToast(Context context, String message) {
        showToastShort(context, message);
    }

    public void log(String str) {
        Log.i("toby", str);
    }
}
