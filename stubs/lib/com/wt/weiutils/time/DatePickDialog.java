// Stand-in for com.wt.weiutils.time.DatePickDialog (the weiutils date picker dialog), written from its callers.
// Year and month NumberPickers (DateType.TYPE_YM), a title, the chosen date shown in the message format,
// and cancel/confirm buttons; views built in code.
package com.wt.weiutils.time;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wt.weiutils.time.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private int yearLimit = 10;
    private CharSequence title = "";
    private DateType type = DateType.TYPE_YM;
    private String messageFormat = "yyyy-MM";
    private OnChangeLisener changeListener;
    private OnSureLisener sureListener;
    private TextView titleView, messageView;
    private NumberPicker year, month;

    public interface OnChangeLisener {
        void onChanged(Date date);
    }

    public interface OnSureLisener {
        void onSure(Date date);
    }

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Years offered: this many before and after the current one. */
    public void setYearLimt(int limit) {
        yearLimit = limit;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String format) {
        messageFormat = format;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        changeListener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        sureListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        Calendar now = Calendar.getInstance();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        titleView = text(c, title, 18);
        messageView = text(c, "", 14);
        box.addView(titleView);
        box.addView(messageView);
        LinearLayout pickers = new LinearLayout(c);
        pickers.setGravity(Gravity.CENTER);
        year = picker(c, now.get(Calendar.YEAR) - yearLimit, now.get(Calendar.YEAR) + yearLimit, now.get(Calendar.YEAR));
        pickers.addView(year);
        if (type == DateType.TYPE_YM) {
            month = picker(c, 1, 12, now.get(Calendar.MONTH) + 1);
            pickers.addView(month);
        }
        box.addView(pickers);
        LinearLayout buttons = new LinearLayout(c);
        Button cancel = new Button(c);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(c);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            if (sureListener != null) sureListener.onSure(selected());
            else dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, -2, 1));
        box.addView(buttons);
        setContentView(box);
        showMessage();
    }

    private NumberPicker picker(Context c, int min, int max, int value) {
        NumberPicker p = new NumberPicker(c);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setWrapSelectorWheel(false);
        p.setOnValueChangedListener((picker, oldVal, newVal) -> {
            showMessage();
            if (changeListener != null) changeListener.onChanged(selected());
        });
        return p;
    }

    private static TextView text(Context c, CharSequence s, int sp) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(Color.BLACK);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private Date selected() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year.getValue(), month != null ? month.getValue() - 1 : 0, 1);
        return cal.getTime();
    }

    private void showMessage() {
        messageView.setText(new SimpleDateFormat(messageFormat, Locale.CHINA).format(selected()));
    }
}
