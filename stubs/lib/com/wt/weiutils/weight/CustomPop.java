// Stand-in for com.wt.weiutils.weight.CustomPop (weiutils camera/album chooser), written from its callers.
// A bottom dialog with three rows: camera, album, cancel; views built in code. onClose is reported
// whenever the dialog goes away, whether cancelled or dismissed by the screen after a pick.
package com.wt.weiutils.weight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomPop {
    public static final int CAMERA_PERMISSION_CODE = 301;
    public static final int PHOTO_PERMISSION_CODE = 302;

    private final Activity activity;
    private Dialog dialog;

    public interface OnCheckListener {
        void onCamera();

        void onPhoto();

        void onClose();
    }

    public CustomPop(Activity activity) {
        this.activity = activity;
    }

    public void show(OnCheckListener listener) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.addView(row("拍照", v -> listener.onCamera()));
        box.addView(row("从相册选择", v -> listener.onPhoto()));
        box.addView(row("取消", v -> dismiss()));
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> listener.onClose());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private TextView row(String label, View.OnClickListener click) {
        TextView text = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setTextColor(Color.BLACK);
        text.setText(label);
        text.setOnClickListener(click);
        return text;
    }
}
