// Stand-in for com.wt.weiutils.utils.PayPsdInputView (weiutils payment-password box), written from its callers.
// An EditText for 6 digits drawn as 6 boxes with a dot per typed digit; inputFinished fires when all 6 are in.
package com.wt.weiutils.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PayPsdInputView extends EditText {
    private static final int MAX = 6;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onPasswordListener listener;

    public interface onPasswordListener {
        void onDifference(String oldPsd, String newPsd);

        void onEqual(String psd);

        void inputFinished(String inputPsd);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        border.setColor(Color.GRAY);
        dot.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == MAX && listener != null) listener.inputFinished(s.toString());
            }
        });
    }

    public void setComparePassword(onPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (getWidth() - 2f) / MAX, h = getHeight() - 2f;
        int typed = getText() == null ? 0 : getText().length();
        for (int i = 0; i < MAX; i++) {
            canvas.drawRect(1 + i * w, 1, 1 + (i + 1) * w, 1 + h, border);
            if (i < typed) canvas.drawCircle(1 + (i + 0.5f) * w, 1 + h / 2, Math.min(w, h) / 8, dot);
        }
    }
}
