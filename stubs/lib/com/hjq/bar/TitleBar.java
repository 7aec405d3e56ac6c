// Stand-in for com.hjq.bar.TitleBar (TitleBar library), written from its callers; views built in code.
// A bar with a back arrow on the left, a centred title and a right text/icon, each reporting its click.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final TextView left, title, right;
    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        // This stub passes attrs only to FrameLayout and reads none of the title bar attributes,
        // such as a title or right text set in the layout, unlike the library. Text shows only
        // through setTitle and setRightTitle.
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        left = view(context, pad, Gravity.START | Gravity.CENTER_VERTICAL);
        // The back arrow here is a text glyph, not the drawable icon the library shows on the
        // left.
        left.setText("\u2039");
        left.setTextSize(28);
        title = view(context, pad, Gravity.CENTER);
        title.setTextSize(18);
        right = view(context, pad, Gravity.END | Gravity.CENTER_VERTICAL);
        right.setTextSize(15);
        left.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(v);
        });
        title.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(v);
        });
        right.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(v);
        });
    }

    private TextView view(Context context, int pad, int gravity) {
        TextView t = new TextView(context);
        t.setTextColor(Color.BLACK);
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, 0, pad, 0);
        t.setCompoundDrawablePadding(pad / 2);
        addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return t;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getRightTitle() {
        return right.getText();
    }

    public void setRightTitle(CharSequence text) {
        right.setText(text);
    }

    public void setRightColor(int color) {
        right.setTextColor(color);
    }

    public void setRightIcon(int drawableId) {
        Drawable icon = drawableId == 0 ? null : getContext().getDrawable(drawableId);
        right.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    }
}
